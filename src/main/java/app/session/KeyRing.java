/*
 * Turns a JSON object holding a "keys" array into a list of SessionKey entries, each carrying a
 * key string and the sequence it applies from.
 */
package app.session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyRing {
    List<SessionKey> keys;

    static KeyRing parseKeys(String input) {
        KeyRing keyRing = new KeyRing();

        keyRing.setKeys(new ArrayList<>());

        // JSONException never escapes: parsing stops at the first bad entry and keeps the keys
        // added so far. An entry lacking "key" is skipped, but one with "key" and no
        // "from_sequence" ends parsing there.
        try {
            JSONObject jsonObject = new JSONObject(input);
            JSONArray keyArr = jsonObject.getJSONArray("keys");


            for (int i = 0; i < keyArr.length(); i++) {
                SessionKey key = new SessionKey();
                JSONObject it = keyArr.getJSONObject(i);

                if (it.has("key")) {
                    key.setKey(it.getString("key"));
                    key.setFromSequence(it.getLong("from_sequence"));
                    keyRing.keys.add(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return keyRing;
    }

    public void setKeys(List<SessionKey> keys) {
        this.keys = keys;
    }
}
