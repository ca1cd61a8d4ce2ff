/*
 * Retrieves a user's original messages through a GET request that puts all its parameters in the
 * query string. getURL adds a sequence ID, a fixed app ID, type "M" and the messageIds field, so
 * callers set messageIds before the URL is built; getParam sends no body. LongMsgResult turns each
 * entry of the reply's "data" array into an InforService.InforBean, drops entries that fail to
 * parse and compacts the array.
 */
package com.galdarix.uhome.airmanager.server;

import android.text.TextUtils;
import android.util.Log;

import com.galdarix.uhome.airmanager.inforcenter.InforService;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetInforOperate extends BasicOperate {

    /**
     * Callers set this before getURL runs; when it is null, the query carries the text "null".
     */
    public String messageIds;
    public String local = "zh";
    public GetInforOperate(String userId) {
        // With GET, everything the server needs goes into the URL built by getURL.
        method = "GET";
        id = String.format("/commonapp/users/%s/originalMessages",
                userId);
    }

    @Override
    public String getURL() {
        return String.format("http://api.example:6000" + id + "?sequenceId=%s&appId=%s&type=M&messageIds=%s",
                ServerHelper.getSequenceID(), "YOUR_APP_ID", messageIds);
    }

    @Override
    public String getParam() {
        return null;
    }

    @Override
    public BasicResult praseResult(String resultString) {
        // Any exception, such as from malformed JSON, is logged and makes this return null.
        BasicResult retResult = null;
        try {
            retResult = new LongMsgResult(new JSONObject(resultString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retResult;
    }


    /**
     * This class is static, so unlike the other result classes it reads no fields of an operation
     * instance.
     */
    public static class LongMsgResult extends BasicResult {

        public InforService.InforBean[] inforBeans;

        @Override
        public String toString() {
            return "LongMsgResult [inforBeans=" + Arrays.toString(inforBeans) + "]";
        }

        /**
         * Every nested object is read with opt* and then dereferenced, so one missing level throws
         * and is caught below. A message that fails is left out of the array, and
         * a missing "data" leaves inforBeans null.
         */
        public LongMsgResult(JSONObject jsonObject){
            super(jsonObject);
            try {
                JSONArray data = jsonObject.optJSONArray("data");
                inforBeans = new InforService.InforBean[data.length()];
                for (int i = 0;i < data.length();i ++){
                    // The bean is created before parsing so that a failed entry can be set to null
                    // and dropped later.
                    inforBeans[i] = new InforService.InforBean();
                    try {
                    JSONObject inforObject = data.optJSONObject(i);
                    JSONObject head = inforObject.optJSONObject("head");
                    JSONObject body = inforObject.optJSONObject("body");
                    JSONObject massageConent = body.optJSONObject("messageContent");
                    JSONObject style = body.optJSONObject("style");
                    JSONObject sound = style.optJSONObject("sound");
                    JSONObject diaLog = style.optJSONObject("diaLog");
                    // The title and the content text come from the "text" fields of
                    // messageContent's "title" and "content" objects; "content" also supplies the
                    // type.
                    inforBeans[i].title = massageConent.optJSONObject("title").optString("text");
                    inforBeans[i].content_type = massageConent.optJSONObject("content").optString("type");
                    inforBeans[i].content = massageConent.optJSONObject("content").optString("text");
                    inforBeans[i].messageId = head.optString("messageId");
                    inforBeans[i].messageType = head.optString("messageType");
                    inforBeans[i].messageFrom = head.optString("messageFrom");
                    inforBeans[i].messageDate = head.optString("messageDate");
                    inforBeans[i].messageAutor = head.optString("messageAuthor");

                    // optString turns both the string "true" and a JSON boolean true into "true",
                    // so either form sets the flag and anything else clears it.
                    inforBeans[i].isForce_sound = TextUtils.equals(sound.optString("isForce"),"true");
                    inforBeans[i].times_sound = sound.optInt("times");
                    inforBeans[i].isForce_diaLog = TextUtils.equals(diaLog.optString("isForce"),"true");
                    // hideTime defaults to 15 when it is absent or not numeric, while times
                    // defaults to 0.
                    inforBeans[i].hideTime_diaLog = diaLog.optInt("hideTime",15);

                    if (!TextUtils.isEmpty(inforBeans[i].content_type)){
                        // Only nine-character types are split; for example, "123456789" gives
                        // bigTypeString "12" and littleTypeString "34". Other lengths leave both
                        // strings unset.
                        if (inforBeans[i].content_type.length() == 9){
                            inforBeans[i].bigTypeString = inforBeans[i].content_type.substring(0,2);
                            inforBeans[i].littleTypeString = inforBeans[i].content_type.substring(2,4);
                        }
                    }
                    } catch (Exception e){
                        e.printStackTrace();
                        Log.d("Operate","Operate : Analytical data errors.");
                        inforBeans[i] = null;
                    }
                }
                // Compacts the array in place. For example, [a, null, c] keeps a at 0, moves c to
                // 1 and gives count 2, and copyOf then trims the array to [a, c]. Writing in place
                // works because count never passes the index being read.
                int count = 0;
                for (InforService.InforBean bean : inforBeans) {
                    if (bean != null) {
                        inforBeans[count++] = bean;
                    }
                }
                inforBeans = Arrays.copyOf(inforBeans, count);
            } catch (Exception e){
                e.printStackTrace();
                Log.d("Operate","Operate : Analytical data errors.");
            }
        }

    }

}
