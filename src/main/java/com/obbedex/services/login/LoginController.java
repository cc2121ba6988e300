/*
 * Starts out not agreed and changes only through setAgreed; nothing is saved.
 */
package com.obbedex.services.login;

/**
 * 登录流程的状态：用户是否已同意隐私协议
 */
public class LoginController {
    private boolean agreed = false;

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public boolean isAgreed() {
        return agreed;
    }
}
