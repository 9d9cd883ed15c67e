/*
 * Stand-in for the Getui push SDK's command-result message (com.igexin.sdk.message), which no registry
 * serves; the app reads nothing from it.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
