/*
 * Contract for a login call that returns a LoginResponse.
 */
package com.oracle.pic.vault;

import com.oracle.pic.vault.model.LoginResponse;

public interface VaultLogin {

    LoginResponse login();

}
