/*
 * Contract for reading one secret and listing the secrets under a path.
 */
package com.oracle.pic.vault;

import com.oracle.pic.vault.model.GetSecretResponse;
import com.oracle.pic.vault.model.ListSecretsResponse;

public interface VaultClientDefinition {

    GetSecretResponse getSecret(String path);

    ListSecretsResponse listSecrets(final String path);

}
