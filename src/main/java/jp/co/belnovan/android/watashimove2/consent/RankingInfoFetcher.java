/*
 * Fetches step-ranking data on a background thread and hands the outcome to a RankingListener on
 * the UI thread. execute records the activity and its application context, then starts one worker
 * thread running a RankingTask unless a task is already running. The task decodes the stored EMD
 * token, sends a GET with it and the request fields, and turns a 200 body into either a success or
 * a failure value, downloading logo bitmaps along the way. It then posts the result back with
 * runOnUiThread, where deliverResult chooses the callback and clears thread so a later execute can
 * start. cancel interrupts the worker and clears thread; a 200 result read after the interrupt is
 * dropped.
 */
package jp.co.belnovan.android.watashimove2.consent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.EmdTokenManager;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.request.RankingApiRequestValue;
import jp.co.belnovan.android.watashimove2.model.response.RankingApiResponseValue;

import org.json.JSONObject;

public class RankingInfoFetcher {

    private final String logTag = RankingInfoFetcher.class.getSimpleName();

    /**
     * The task currently in flight. While it is non-null, execute does nothing; cancel and
     * deliverResult set it back to null.
     */
    private Thread thread;
    private Activity activity;
    /**
     * Read by the running task when it fetches the EMD token, so it is whatever the latest execute
     * stored.
     */
    private Context context;
    /**
     * Read in deliverResult on the UI thread, not captured by execute, so the listener in place
     * when the result arrives is the one called.
     */
    private RankingListener listener;

    public RankingInfoFetcher() {
    }

    /**
     * Interrupting only sets the thread's flag. The task checks it once, after reading a 200 body.
     * Because thread is cleared at once, execute can start a new task while the old one may still
     * finish; the old task's deliverResult then leaves the new thread reference alone, since it no
     * longer matches its worker.
     */
    public void cancel() {
        if (null != thread) {
            thread.interrupt();
        }
        thread = null;
    }

    public void setListener(RankingListener listener) {
        this.listener = listener;
    }

    /**
     * activity and context are overwritten even when a task is already running and this call
     * returns early. The running task reads both fields from here, so it may deliver through the
     * newer activity, while req of the ignored call is dropped.
     */
    public void execute(Activity activity, RankingApiRequestValue req) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        if (null != thread) {
            return;
        }
        Runnable runnable = new RankingTask(req);
        thread = new Thread(runnable);
        thread.start();
    }

    /**
     * State for one request. responseCode and errorMessage are written on the worker thread and
     * read by deliverResult after the hand-off through runOnUiThread.
     */
    private class RankingTask implements Runnable {

        private RankingApiRequestValue request;
        private int responseCode;
        private String errorMessage;
        /**
         * The thread that ran this task. deliverResult compares it with thread so that a task
         * replaced after cancel cannot clear the reference to a newer one.
         */
        private Thread worker;

        public RankingTask(RankingApiRequestValue request) {
            // -1 stands for "no HTTP response". It is also set again when the request throws an
            // exception.
            this.responseCode = -1;
            this.errorMessage = "";
            this.request = request;
        }

        /**
         * Runs synchronously on the worker thread, so each logo adds a network round trip before
         * the result is delivered. Returns null when the URL is malformed, including the empty
         * default used when no logo URL is given, on an I/O error, or when the data cannot be
         * decoded.
         */
        private Bitmap downloadBitmap(String path) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(path);
                InputStream istr = url.openStream();
                bitmap = BitmapFactory.decodeStream(istr);
                istr.close();
            } catch (MalformedURLException e) {
                Logger.logWarning(logTag, e.getMessage());
            } catch (IOException e) {
                Logger.logWarning(logTag, e.getMessage());
            }
            return bitmap;
        }

        /**
         * Each field first gets a default: an empty string, "-" for names, null for dates, -1 for
         * counts and ranks, or 0 for the show flags. A field is replaced only when its key is
         * present and not JSON null, and asInt(-1) also gives -1 for values that cannot be read as
         * numbers. Any exception sets responseCode to -1 and returns null.
         */
        private RankingApiResponseValue.SuccessResponse parseResponse(JsonNode node) {

            RankingApiResponseValue.SuccessResponse resp = new RankingApiResponseValue.SuccessResponse();

            try {
                RankingApiResponseValue.Campaign campaignResp;
                RankingApiResponseValue.League leagueResp;
                RankingApiResponseValue.RankingMonth rankingMonthResp;

                JsonNode campaignNode;
                JsonNode subNode;

                // Shared empty default for text fields and URLs.
                String str = "";
                resp.setCompanyLogoUrl(str);
                if (node.hasNonNull("company_logo_url")) {
                    resp.setCompanyLogoUrl(node.get("company_logo_url").asText());
                }
                resp.setCompanyLogoImage(downloadBitmap(resp.getCompanyLogoUrl()));
                resp.setCompanyName("-");
                if (node.hasNonNull("company_name")) {
                    resp.setCompanyName(node.get("company_name").asText());
                }
                resp.setAggregateDate(null);
                // Empty date strings are skipped, so parseSeparatedDate is never called with ""
                // and the date stays null.
                if (node.hasNonNull("aggregate_date") && !node.get("aggregate_date").asText().isEmpty()) {
                    resp.setAggregateDate(DateTimeUtil.parseSeparatedDate(node.get("aggregate_date").asText()));
                }
                resp.setTotalParticipantCount(-1);
                if (node.hasNonNull("total_participant_count")) {
                    resp.setTotalParticipantCount(node.get("total_participant_count").asInt(-1));
                }
                resp.setLeagueShowFlg(0);
                if (node.hasNonNull("league_show_flg")) {
                    resp.setLeagueShowFlg(node.get("league_show_flg").asInt(0));
                }
                resp.setCampaignShowFlg(0);
                if (node.hasNonNull("campaign_show_flg")) {
                    resp.setCampaignShowFlg(node.get("campaign_show_flg").asInt(0));
                }
                resp.setInformationMsg(str);
                if (node.hasNonNull("information_msg")) {
                    resp.setInformationMsg(node.get("information_msg").asText());
                }
                resp.setWebUrl(str);
                if (node.hasNonNull("url")) {
                    resp.setWebUrl(node.get("url").asText());
                }
                // size() counts an object's fields, so an empty campaign object {} is skipped just
                // like a missing one and the campaign stays unset.
                if (resp.getCampaignShowFlg() && node.hasNonNull("campaign") && node.get("campaign").size() > 0) {
                    campaignNode = node.get("campaign");
                    campaignResp = new RankingApiResponseValue.Campaign();
                    campaignResp.setName(str);
                    if (campaignNode.hasNonNull("name")) {
                        campaignResp.setName(campaignNode.get("name").asText());
                    }
                    campaignResp.setStart(null);
                    if (campaignNode.hasNonNull("start") && !campaignNode.get("start").asText().isEmpty()) {
                        campaignResp.setStart(DateTimeUtil.parseSeparatedDate(campaignNode.get("start").asText()));
                    }
                    campaignResp.setEnd(null);
                    if (campaignNode.hasNonNull("end") && !campaignNode.get("end").asText().isEmpty()) {
                        campaignResp.setEnd(DateTimeUtil.parseSeparatedDate(campaignNode.get("end").asText()));
                    }
                    campaignResp.setLogo(str);
                    if (campaignNode.hasNonNull("logo")) {
                        campaignResp.setLogo(campaignNode.get("logo").asText());
                    }
                    // Called even when the logo stays at the empty default, which gives a null
                    // bitmap.
                    campaignResp.setLogoImage(downloadBitmap(campaignResp.getLogo()));
                    campaignResp.setStepTotalCount(-1);
                    campaignResp.setStepTotalRank(-1);
                    campaignResp.setStepTotalBeforeRank(-1);
                    // Without step_total all three values stay -1. With it, each missing or
                    // non-numeric member gives -1 on its own, e.g. {"count":1200} gives count
                    // 1200, rank -1 and before_rank -1.
                    if (campaignNode.hasNonNull("step_total")) {
                        subNode = campaignNode.get("step_total");
                        campaignResp.setStepTotalCount(subNode.hasNonNull("count") ? subNode.get("count").asInt(-1) : -1);
                        campaignResp.setStepTotalRank(subNode.hasNonNull("rank") ? subNode.get("rank").asInt(-1) : -1);
                        campaignResp.setStepTotalBeforeRank(subNode.hasNonNull("before_rank") ? subNode.get("before_rank").asInt(-1) : -1);
                    }
                    campaignResp.setStepAvgCount(-1);
                    campaignResp.setStepAvgRank(-1);
                    campaignResp.setStepAvgBeforeRank(-1);
                    if (campaignNode.hasNonNull("step_avg")) {
                        subNode = campaignNode.get("step_avg");
                        campaignResp.setStepAvgCount(subNode.hasNonNull("count") ? subNode.get("count").asInt(-1) : -1);
                        campaignResp.setStepAvgRank(subNode.hasNonNull("rank") ? subNode.get("rank").asInt(-1) : -1);
                        campaignResp.setStepAvgBeforeRank(subNode.hasNonNull("before_rank") ? subNode.get("before_rank").asInt(-1) : -1);
                    }
                    resp.setCampaign(campaignResp);
                }
                // campaignNode is reused here to hold the league node. League parsing follows the
                // same rule as the campaign: its show flag must be true and the object non-empty.
                if (resp.getLeagueShowFlg() && node.hasNonNull("league") && node.get("league").size() > 0) {
                    campaignNode = node.get("league");
                    leagueResp = new RankingApiResponseValue.League();
                    leagueResp.setName("-");
                    if (campaignNode.hasNonNull("name")) {
                        leagueResp.setName(campaignNode.get("name").asText());
                    }
                    leagueResp.setTotalCount(-1);
                    if (campaignNode.hasNonNull("total_count")) {
                        leagueResp.setTotalCount(campaignNode.get("total_count").asInt(-1));
                    }
                    leagueResp.setStepTotalCount(-1);
                    leagueResp.setStepTotalRank(-1);
                    leagueResp.setStepTotalBeforeRank(-1);
                    if (campaignNode.hasNonNull("step_total")) {
                        subNode = campaignNode.get("step_total");
                        leagueResp.setStepTotalCount(subNode.hasNonNull("count") ? subNode.get("count").asInt(-1) : -1);
                        leagueResp.setStepTotalRank(subNode.hasNonNull("rank") ? subNode.get("rank").asInt(-1) : -1);
                        leagueResp.setStepTotalBeforeRank(subNode.hasNonNull("before_rank") ? subNode.get("before_rank").asInt(-1) : -1);
                    }
                    leagueResp.setStepAvgCount(-1);
                    leagueResp.setStepAvgRank(-1);
                    leagueResp.setStepAvgBeforeRank(-1);
                    if (campaignNode.hasNonNull("step_avg")) {
                        subNode = campaignNode.get("step_avg");
                        leagueResp.setStepAvgCount(subNode.hasNonNull("count") ? subNode.get("count").asInt(-1) : -1);
                        leagueResp.setStepAvgRank(subNode.hasNonNull("rank") ? subNode.get("rank").asInt(-1) : -1);
                        leagueResp.setStepAvgBeforeRank(subNode.hasNonNull("before_rank") ? subNode.get("before_rank").asInt(-1) : -1);
                    }
                    // min and max stay -1 when range is absent.
                    leagueResp.setRangeMin(-1);
                    leagueResp.setRangeMax(-1);
                    if (campaignNode.hasNonNull("range")) {
                        subNode = campaignNode.get("range");
                        leagueResp.setRangeMin(subNode.hasNonNull("min") ? subNode.get("min").asInt(-1) : -1);
                        leagueResp.setRangeMax(subNode.hasNonNull("max") ? subNode.get("max").asInt(-1) : -1);
                    }
                    resp.setLeague(leagueResp);
                }
                // Unlike campaign and league, ranking_month has no show flag and is parsed
                // whenever it is a non-empty object.
                if (node.hasNonNull("ranking_month") && node.get("ranking_month").size() > 0) {
                    campaignNode = node.get("ranking_month");
                    rankingMonthResp = new RankingApiResponseValue.RankingMonth();
                    rankingMonthResp.setStart(null);
                    if (campaignNode.hasNonNull("start") && !campaignNode.get("start").asText().isEmpty()) {
                        rankingMonthResp.setStart(DateTimeUtil.parseSeparatedDate(campaignNode.get("start").asText()));
                    }
                    rankingMonthResp.setEnd(null);
                    if (campaignNode.hasNonNull("end") && !campaignNode.get("end").asText().isEmpty()) {
                        rankingMonthResp.setEnd(DateTimeUtil.parseSeparatedDate(campaignNode.get("end").asText()));
                    }

                    rankingMonthResp.setStepTotalCount(-1);
                    rankingMonthResp.setStepTotalRank(-1);
                    rankingMonthResp.setStepTotalBeforeRank(-1);
                    if (campaignNode.hasNonNull("step_total")) {
                        subNode = campaignNode.get("step_total");
                        rankingMonthResp.setStepTotalCount(subNode.hasNonNull("count") ? subNode.get("count").asInt(-1) : -1);
                        rankingMonthResp.setStepTotalRank(subNode.hasNonNull("rank") ? subNode.get("rank").asInt(-1) : -1);
                        rankingMonthResp.setStepTotalBeforeRank(subNode.hasNonNull("before_rank") ? subNode.get("before_rank").asInt(-1) : -1);
                    }

                    rankingMonthResp.setStepAvgCount(-1);
                    rankingMonthResp.setStepAvgRank(-1);
                    rankingMonthResp.setStepAvgBeforeRank(-1);
                    if (campaignNode.hasNonNull("step_avg")) {
                        subNode = campaignNode.get("step_avg");
                        rankingMonthResp.setStepAvgCount(subNode.hasNonNull("count") ? subNode.get("count").asInt(-1) : -1);
                        rankingMonthResp.setStepAvgRank(subNode.hasNonNull("rank") ? subNode.get("rank").asInt(-1) : -1);
                        rankingMonthResp.setStepAvgBeforeRank(subNode.hasNonNull("before_rank") ? subNode.get("before_rank").asInt(-1) : -1);
                    }

                    resp.setRankingMonth(rankingMonthResp);
                }

            } catch (Exception e) {
                // A body that cannot be read is reported through onRankingError as -1, as in
                // fetchRankingInfo.
                responseCode = -1;
                Logger.logErrorDetail(logTag, e.getMessage(), e.getCause());
                resp = null;
            }
            return resp;
        }

        /**
         * The returned object is non-null on every path except an interrupted 200. After a non-200
         * status or an exception it is still the empty object, so deliverResult goes on to call
         * onRankingError.
         */
        protected RankingApiResponseValue fetchRankingInfo() {
            Logger.logDetail(logTag, "GetRankingInfoRunnable # doInBackground", "START");
            RankingApiResponseValue resp = new RankingApiResponseValue();
            HttpsURLConnection connect = null;
            URL url;
            try {
                // EMDトークン取得・設定
                String encrytedEmdToken = EmdTokenManager.getEmdToken(context);
                String emdToken = "";
                // With no stored token, an empty emd_token parameter is sent.
                if (null != encrytedEmdToken) {
                    emdToken = (String) EmdTokenManager.parseEmdToken(context, encrytedEmdToken).get("emdtoken");
                }
                // APIリクエストデータ
                request.setEMDToken(emdToken);
                url = new URL("https://api.health-ranking.example/api/step_ranking" + String.format(Locale.JAPAN, "?code=%s&uuid=%s&emd_token=%s&emd_appcode=%s", request.getCode(), request.getUUID(), request.getEMDToken(), ApiConfig.getClientId()));
                connect = (HttpsURLConnection) url.openConnection();
                connect.setRequestMethod("GET");
                connect.setUseCaches(false);
                // Redirects are not followed, so a 3xx status goes to the error branch below.
                connect.setInstanceFollowRedirects(false);
                connect.setConnectTimeout(30000);
                connect.setRequestProperty("Content-Type", "application/json");
                connect.connect();
                responseCode = connect.getResponseCode();
                Logger.logInfo(logTag, "HTTP Response Code: " + responseCode);
                StringBuilder sb = new StringBuilder();
                String line;
                BufferedReader br;
                ObjectMapper mapper;
                JsonNode parsedResponse;
                // Only a 200 is read from the input stream. Every other status is read from the
                // error stream and reported through onRankingError.
                if (responseCode == 200) {
                    br = new BufferedReader(new InputStreamReader(connect.getInputStream(), Charset.forName("UTF-8")));
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    String jsonStr = sb.toString();
                    br.close();
                    // This log line parses the body with JSONObject. A 200 body that is not a JSON
                    // object throws here, and the request ends up reported as -1.
                    Logger.logInfo(logTag, "json result:\n" + (!jsonStr.isEmpty() ? new JSONObject(jsonStr).toString(4) : "Json Data is Empty!!."));
                    mapper = new ObjectMapper();
                    parsedResponse = mapper.readTree(jsonStr);
                    // A failure is recognised by its shape alone: exactly two fields, code and
                    // message. For example, {"code":…,"message":…} becomes a FailedResponse, while
                    // a body with a third field is parsed as a success.
                    if (parsedResponse.size() == 2 && parsedResponse.has("code") && parsedResponse.has("message")) {
                        resp.setFailedResponse(mapper.readValue(parsedResponse.toString(), new TypeReference<RankingApiResponseValue.FailedResponse>() {}));
                    } else {
                        // If parseResponse fails, it returns null and sets responseCode to -1, so
                        // the listener gets onRankingError(-1, "") rather than onRankingSuccess.
                        resp.setSuccessResponse(parseResponse(parsedResponse));
                    }
                    // 中断チェック
                    if (Thread.currentThread().isInterrupted()) {
                        resp = null;
                    }
                    return resp;
                } else {
                    // getErrorStream returns null when the server sent no body; the next line then
                    // reads an empty stream instead.
                    InputStream errorStream = connect.getErrorStream();
                    br = new BufferedReader(new InputStreamReader(null != errorStream ? errorStream : new ByteArrayInputStream(new byte[0]), Charset.forName("UTF-8")));
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    String jsonStr = sb.toString();
                    br.close();
                    Logger.logInfo(logTag, "json result:\n" + (!jsonStr.isEmpty() ? new JSONObject(jsonStr).toString(4) : "Json Data is Empty!!."));
                    // An empty or non-object error body throws JSONException. The catch then sets
                    // responseCode to -1, and the listener gets onRankingError(-1, "") instead of the
                    // HTTP status.
                    errorMessage = new JSONObject(jsonStr).getString("message");
                    Logger.logInfo(logTag, "HTTP Error Message: " + errorMessage);
                }
            } catch (Exception e) {
                // Covers failures in URL building, connecting, reading and parsing. errorMessage
                // keeps its initial empty string unless the message was already read.
                responseCode = -1;
                Logger.logErrorDetail(logTag, e.getMessage(), e.getCause());
            } finally {
                // Runs on every path, including the early return in the 200 branch.
                if (null != connect) {
                    connect.disconnect();
                }
            }
            Logger.logDetail(logTag, "GetRankingInfoRunnable # doInBackground", "END");
            return resp;
        }

        /**
         * Runs on the UI thread. The listener is read now, so one cleared with setListener(null)
         * gets no callback. thread is cleared when it still refers to this task so execute can start again.
         */
        protected void deliverResult(RankingApiResponseValue res) {
            Logger.logDetail(logTag, "GetRankingInfoRunnable # onPostExecute", "START");
            if (null != res && null != listener) {
                // On a 200 status, a missing success value means the failure shape was matched, so
                // onRankingFailed gets it.
                if (responseCode == 200) {
                    if (null != res.getSuccessResponse()) {
                        listener.onRankingSuccess(responseCode, res.getSuccessResponse());
                    } else {
                        listener.onRankingFailed(responseCode, res.getFailedResponse());
                    }
                } else {
                    listener.onRankingError(responseCode, errorMessage);
                }
            }
            if (thread == worker) {
                thread = null;
            }
            Logger.logDetail(logTag, "GetRankingInfoRunnable # onPostExecute", "END");
        }

        @Override
        public void run() {
            // Recorded before the fetch so deliverResult can compare it with thread later.
            worker = Thread.currentThread();
            final RankingApiResponseValue result = fetchRankingInfo();
            // activity is read from the outer field at this point, so a later execute call may
            // have replaced it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deliverResult(result);
                }
            });
        }

    }

    /**
     * onRankingSuccess and onRankingFailed are called only with code 200. onRankingError gets any other status, or
     * -1 when no response arrived or the body could not be read.
     */
    public interface RankingListener {
        void onRankingSuccess(int responseCode, RankingApiResponseValue.SuccessResponse res);
        void onRankingFailed(int responseCode, RankingApiResponseValue.FailedResponse res);
        void onRankingError(int responseCode, String errorMessage);
    }

}
