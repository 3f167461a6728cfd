/*
 * Part of the SERVER STAND-IN (test code, not shipped): the employers' health-support services
 * that the app's consent/* tasks call, answered from HealthSupport, each member known by an EMD
 * token of the activity-data service (ActivityData):
 *   www.rest.wm4b-api.jp/user/information  the programs the member joined (company judgment)
 *   api.wm4b-web.jp/api/company_service     what each of those programs offers (service flags)
 *   api.wm4b-web.jp/api/user_entry          the member's entry information in one program
 *   api.health-ranking.example/api/step_ranking  the member's place in the program's step ranking
 *       of this month, counted from the steps the activity-data service holds for its members
 *   api.sleep-service.example/api/sleep_content  the page of the sleep program (none is put in)
 *   api.consent-service.example/api/res_url  the consent page for joining (type 1) or leaving
 *       (type 2) a program; the page itself (/consent/<key>/join|withdraw, loaded with the
 *       member's EMD token in x-emd-token) posts to /consent/<key>/register or /execute, which
 *       joins or leaves
 * Refusals as the app reads them: JSON with "message" (and "code"), HTTP 401 for an unknown EMD
 * token, 400 "Object Not Found Error" for an unknown program or membership.
 */
package standin.support;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.Codec;
import standin.Exchange;
import standin.Host;
import standin.Store;
import standin.Store.User;
import standin.appli.ActivityData;
import standin.support.HealthSupport.Program;

public final class HealthSupportHost implements Host {

	public static final String PROGRAMS = "www.rest.wm4b-api.jp";
	public static final String SERVICES = "api.wm4b-web.jp";
	public static final String RANKING = "api.health-ranking.example";
	public static final String SLEEP = "api.sleep-service.example";
	public static final String CONSENT = "api.consent-service.example";

	private static final String NOT_FOUND = "Object Not Found Error";

	@Override
	public String[] names() {
		return new String[] {PROGRAMS, SERVICES, RANKING, SLEEP, CONSENT};
	}

	@Override
	public void handle(Exchange ex, Store store) throws IOException {
		HealthSupport support = HealthSupport.of(store);
		String where = ex.host() + ex.path();
		if (ex.host().equals(CONSENT)) {
			consent(ex, store, support);
			return;
		}
		if (!"GET".equals(ex.method())) {
			ex.text(404, "Not Found");
			return;
		}
		User user = ActivityData.of(store).emdUser(ex.param("emd_token"));
		if (user == null) {
			ex.json(401, refusal("E401", "Unauthorized"));
			return;
		}
		switch (where) {
			case PROGRAMS + "/user/information":
				if (isEmpty(ex.header("x-api-key")) || isEmpty(ex.param("app_key"))) {
					ex.json(403, refusal("E403", "Forbidden"));
				} else {
					programs(ex, support, user);
				}
				break;
			case SERVICES + "/api/company_service":
				services(ex, support, user);
				break;
			case SERVICES + "/api/user_entry":
			case RANKING + "/api/step_ranking":
			case SLEEP + "/api/sleep_content":
				Program program = support.programs.get(String.valueOf(ex.param("code")));
				String[] membership = program == null ? null : program.members.get(user);
				if (membership == null || !membership[0].equals(ex.param("uuid"))) {
					ex.json(400, refusal("E404", NOT_FOUND));
				} else if (ex.host().equals(SERVICES)) {
					entry(ex, program, membership);
				} else if (ex.host().equals(RANKING)) {
					ranking(ex, store, program, user);
				} else {
					ex.json(200, refusal("E404", "The program has no sleep content"));
				}
				break;
			default:
				ex.text(404, "Not Found");
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	private static ObjectNode refusal(String code, String message) {
		return Exchange.JSON.createObjectNode().put("code", code).put("message", message);
	}

	private static void programs(Exchange ex, HealthSupport support, User user) throws IOException {
		ObjectNode answer = Exchange.JSON.createObjectNode().put("request_id", Store.newSecret());
		ArrayNode data = answer.putObject("results").putArray("data");
		for (Program program : support.programs.values()) {
			String[] membership = program.members.get(user);
			if (membership != null) {
				data.addObject().put("company_name", program.name).put("hashed_company_key", program.hashedKey)
						.put("uuid", membership[0]).putArray("notifications");
			}
		}
		ex.json(200, answer);
	}

	private static void services(Exchange ex, HealthSupport support, User user) throws IOException {
		ObjectNode answer = Exchange.JSON.createObjectNode();
		ObjectNode result = answer.putObject("result");
		answer.putObject("option");
		for (String key : String.valueOf(ex.param("code")).split(",")) {
			Program program = support.programs.get(key);
			if (program == null || !program.members.containsKey(user)) {
				continue;
			}
			result.put(key, program.serviceFlag);
		}
		ex.json(200, answer);
	}

	private static void entry(Exchange ex, Program program, String[] membership) throws IOException {
		ObjectNode answer = Exchange.JSON.createObjectNode().put("name", program.name)
				.put("operator_code", "");
		answer.putArray("items").addObject().put("name", "entry_date").put("sort", 1).put("value", membership[1]);
		ex.json(200, answer);
	}

	/** This month's steps of each member, from the phone's and Fitbit's daily steps. */
	private static void ranking(Exchange ex, Store store, Program program, User user) throws IOException {
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.US);
		String month = String.format(Locale.US, "%04d%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
		int days = today.get(Calendar.DAY_OF_MONTH);
		ActivityData activity = ActivityData.of(store);
		List<Integer> totals = new ArrayList<>();
		int mine = 0;
		for (User member : program.members.keySet()) {
			int total = steps(activity, member, "gpsstepsterminal", "step", month)
					+ steps(activity, member, "vdsteps", "steps", month);
			totals.add(total);
			if (member == user) {
				mine = total;
			}
		}
		int totalRank = 1;
		int avgRank = 1;
		for (int total : totals) {
			totalRank += total > mine ? 1 : 0;
			avgRank += total / days > mine / days ? 1 : 0;
		}
		String yearMonth = month.substring(0, 4) + "-" + month.substring(4);
		ObjectNode answer = Exchange.JSON.createObjectNode().put("company_name", program.name)
				.put("aggregate_date", Codec.today()).put("total_participant_count", totals.size())
				.put("league_show_flg", 0).put("campaign_show_flg", 0);
		ObjectNode ranking = answer.putObject("ranking_month").put("start", yearMonth + "-01")
				.put("end", String.format(Locale.US, "%s-%02d", yearMonth, today.getActualMaximum(Calendar.DAY_OF_MONTH)));
		ranking.putObject("step_total").put("count", mine).put("rank", totalRank);
		ranking.putObject("step_avg").put("count", mine / days).put("rank", avgRank);
		ex.json(200, answer);
	}

	private static int steps(ActivityData activity, User member, String category, String field, String month) {
		int sum = 0;
		for (ObjectNode record : activity.records(member, category)) {
			if (record.path("measuredate").asText().replaceAll("[^0-9]", "").startsWith(month)) {
				sum += record.path(field).asInt();
			}
		}
		return sum;
	}

	/** The consent service: where the consent page is, the page, and what agreeing on it does. */
	private static void consent(Exchange ex, Store store, HealthSupport support) throws IOException {
		String path = ex.path();
		if (path.equals("/api/res_url") && "GET".equals(ex.method())) {
			String key = String.valueOf(ex.param("code"));
			String type = String.valueOf(ex.param("type"));
			if (!support.programs.containsKey(key) || !(type.equals("1") || type.equals("2"))) {
				ex.json(400, refusal("E404", NOT_FOUND));
				return;
			}
			ObjectNode answer = Exchange.JSON.createObjectNode().put("code", key).put("type", Integer.parseInt(type));
			answer.putObject("data").put("url",
					"https://" + CONSENT + "/consent/" + key + (type.equals("1") ? "/join" : "/withdraw"));
			ex.json(200, answer);
			return;
		}
		String[] parts = path.split("/");
		Program program = parts.length == 4 && parts[1].equals("consent") ? support.programs.get(parts[2]) : null;
		if (program == null) {
			ex.text(404, "Not Found");
		} else if ("GET".equals(ex.method()) && (parts[3].equals("join") || parts[3].equals("withdraw"))) {
			boolean join = parts[3].equals("join");
			String token = String.valueOf(ex.header("x-emd-token"));
			ex.send(200, "text/html; charset=UTF-8", "<html><body><h1>" + html(program.name) + "</h1>"
					+ "<p>" + (join ? "Provide your data to this program?" : "Leave this program?") + "</p>"
					+ "<form method=\"post\" action=\"/consent/" + program.hashedKey + (join ? "/register" : "/execute")
					+ "\"><input type=\"hidden\" name=\"emd_token\" value=\"" + html(token) + "\">"
					+ "<button type=\"submit\">" + (join ? "Agree" : "Leave") + "</button></form></body></html>");
		} else if ("POST".equals(ex.method()) && (parts[3].equals("register") || parts[3].equals("execute"))) {
			User user = ActivityData.of(store).emdUser(ex.param("emd_token"));
			if (user == null) {
				ex.send(401, "text/html; charset=UTF-8", "<html><body><p>Unauthorized</p></body></html>");
				return;
			}
			if (parts[3].equals("register")) {
				program.join(user);
			} else {
				program.members.remove(user);
			}
			ex.send(200, "text/html; charset=UTF-8", "<html><body><p>"
					+ (parts[3].equals("register") ? "Joined " : "Left ") + html(program.name) + "</p></body></html>");
		} else {
			ex.text(404, "Not Found");
		}
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
