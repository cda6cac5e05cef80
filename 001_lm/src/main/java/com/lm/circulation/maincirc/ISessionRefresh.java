package com.lm.circulation.maincirc;

/**
 * 刷新读者会话信息的接口
 */
public interface ISessionRefresh {
    /**
     * 刷新读者信息
     */
    void refreshPatronInfo();

    /**
     * 全部刷新
     */
    void refreshAll();
}
