/*
 * Callback that receives the chosen operation type code and the text that goes with it.
 */
package com.quaralia.mobileoa.actys;

/**
 * 事项操作菜单的选择回调
 */
public interface SelectOperateTypeListener {
    void onClick(int type, String content);
}
