/*
 * Runs one background upload for a TokenManager. It builds a token with buildToken, sends it with
 * a 3-second timeout, and retries once on a 420 code or no response. On a 200 it sets the shared
 * uploadDone flag that verifyRequest waits on, then advances the stored timestamps. Any other
 * outcome or exception ends the thread without effect.
 */
package com.netease.mobsecurity.rjsb;

import org.json.JSONObject;

public class TokenUploadTask extends Thread {

    final TokenManager owner;

    public TokenUploadTask(TokenManager owner) {

        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            String token = owner.buildToken();
            if (token == null) {
                return;
            }
            boolean success = false;

            // The key is built once and cached on the owner, so later tasks reuse it.
            if (owner.cachedSignature.isEmpty()) {
                owner.cachedSignature = TokenManager.localStore.buildKey("", "");
            }
            ResponseParser parser = new ResponseParser();
            JSONObject response = parser.request(owner.cachedSignature, token, 3);
            if (response != null) {
                int code = TokenManager.localStore.checkResponse(response);
                switch (code) {
                    case 200:
                        success = true;
                        break;
                    case 420:

                        token = owner.buildToken();
                        if (token == null) {
                            return;
                        }
                        parser = new ResponseParser();
                        response = parser.request(owner.cachedSignature, token, 3);
                        if (response != null && TokenManager.localStore.checkResponse(response) == 200) {
                            success = true;
                        }
                        break;
                    default:
                }
            } else {

                token = owner.buildToken();
                if (token == null) {
                    return;
                }
                parser = new ResponseParser();
                response = parser.request(owner.cachedSignature, token, 3);
                if (response != null && TokenManager.localStore.checkResponse(response) == 200) {
                    success = true;
                }
            }
            // Timestamps advance only after a success, so a failed attempt leaves the stored times
            // unchanged.
            if (success) {

                TokenManager.uploadDone = true;
            } else {
                return;
            }

            owner.updateTimestamps();
        } catch (Exception e) {

        }

    }
}
