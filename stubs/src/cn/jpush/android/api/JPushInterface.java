// Stand-in for the JPush client's cn.jpush.android.api.JPushInterface (plain stand-in, not the vendor's code).
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Push client. Nothing is sent anywhere: the registration id, alias and tags are kept in the
 * "jpush" SharedPreferences (keys "registration_id", "alias", "tags").
 */
public class JPushInterface {

    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    // 首次初始化时生成注册 id
    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains("registration_id")) {
            // The id is made locally as a random UUID and exists right after init, unlike the
            // JPush SDK, which gets the registration id from its server after registering.
            sp.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        Log.d("yunwei", "JPush init, registration id " + sp.getString("registration_id", ""));
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        Log.d("yunwei", "JPush setAlias #" + sequence + ": " + alias);
        prefs(context).edit().putString("alias", alias).commit();
    }

    public static void deleteAlias(Context context, int sequence) {
        Log.d("yunwei", "JPush deleteAlias #" + sequence);
        prefs(context).edit().remove("alias").commit();
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        Log.d("yunwei", "JPush setTags #" + sequence + ": " + tags);
        prefs(context).edit().putStringSet("tags", new HashSet<String>(tags)).commit();
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Log.d("yunwei", "JPush deleteTags #" + sequence + ": " + tags);
        SharedPreferences sp = prefs(context);
        Set<String> kept = new HashSet<String>(sp.getStringSet("tags", new HashSet<String>()));
        kept.removeAll(tags);
        sp.edit().putStringSet("tags", kept).commit();
    }

    public static void cleanTags(Context context, int sequence) {
        Log.d("yunwei", "JPush cleanTags #" + sequence);
        prefs(context).edit().putStringSet("tags", new HashSet<String>()).commit();
    }

    // 去掉服务端不接受的标签：空、超过 40 字节、含字母数字 _-@#: 和汉字以外的字符
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<String>();
        for (String tag : tags) {
            if (tag.getBytes(StandardCharsets.UTF_8).length <= 40
                    && tag.matches("[A-Za-z0-9_\\-@#:\\u4e00-\\u9fa5]+")) {
                valid.add(tag);
            }
        }
        return valid;
    }
}
