/*
 * Calls the "testConnection" SOAP operation on the MobileOaManageNew service under baseUrl and
 * returns the raw response string.
 */
package com.quaralia.frame.service;

import com.quaralia.frame.core.http.SoapClient;
import com.quaralia.frame.core.task.SearchCallbacks;

public class ConnectionTestTask extends SearchCallbacks {


    public String baseUrl;

    @Override
    public Object execute() {
        String wsdlTemplate = "%s/services/MobileOaManageNew?wsdl";
        // The template adds "/services/...", so baseUrl needs no trailing slash; a null baseUrl
        // formats as "null".
        String url = String.format(wsdlTemplate, baseUrl);
        SoapClient testConnectionService = new SoapClient(url, "testConnection", "http://server.service.axis2");
        String result = testConnectionService.callService();
        return result;
    }
}
