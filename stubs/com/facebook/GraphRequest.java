// Stand-in for the Facebook SDK's Graph request: the Graph service cannot be reached here. A request
// answers from the JSON file graph/<path>.json under the signed-in token's files folder, so that a
// run can give the answers it wants (for example graph/me/friends.json); without one the answer is
// an empty "data" array.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GraphRequest {
    private final AccessToken token;
    private final String path;

    /**
     * The parameters and method are dropped here, while the SDK sends both to the Graph service.
     */
    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method) {
        this.token = token;
        this.path = graphPath;
    }

    public GraphResponse executeAndWait() {
        try {
            File answer = new File(token.filesDir, "graph/" + path.replaceFirst("^/", "") + ".json");
            String json = answer.isFile()
                    ? new String(Files.readAllBytes(answer.toPath()), StandardCharsets.UTF_8) : "{\"data\":[]}";
            return new GraphResponse(new JSONObject(json));
        } catch (Exception e) {
            return new GraphResponse(null);
        }
    }
}
