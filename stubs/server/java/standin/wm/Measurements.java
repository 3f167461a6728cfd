/*
 * Part of the SERVER STAND-IN (test code, not shipped): api/measuredata.php of the server API.
 * Stores each member's measurements as the app sends them: per device id, per list ("vitals",
 * "312_ex1", "WMB03_ex1", ...), one entry per measuredate; PUT adds or updates (an update merges
 * the sent measuredatas into the stored ones), DELETE removes, GET returns the stored entries of
 * the asked devices within the asked dates (date-times written with the offset +09:00, though the
 * app sends +9:00), leaving out a list that has none. A memo is one a day: its entry is the
 * day's, whatever time of the day the app sends (the app writes a memo at midnight, or at the
 * time it is edited, and deletes it at that time). A body-composition entry sent without a BMI
 * gets the BMI the server works out from its weight and the member's height (bodyinfo); the last
 * one's weight is the member's weight in user info. A per-day GET
 * (data_unit 2) of blood pressure answers one entry a day, dated at its midnight, with the means
 * of the day's readings and of its morning and evening groups, found as the app finds its morning
 * and evening pulses; other GETs answer the entries as stored.
 */
package standin.wm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import standin.Codec;
import standin.Exchange;
import standin.Store.User;

final class Measurements {

	static final String VITALS = "vitals";
	/** Device id of blood-pressure measurements. */
	private static final int BLOOD_PRESSURE = 0x1;
	/** Device id of body composition (weight) measurements. */
	private static final int BODY_COMPOSITION = 0x2;
	/** Device id of memos. */
	private static final int MEMO = 0x200;

	private Measurements() {
	}

	static void get(Exchange ex, User user) throws IOException {
		String start = digits(ex.param("start_date"));
		String end = digits(ex.param("end_date"));
		boolean descending = "0".equals(ex.param("sort")) || "2".equals(ex.param("sort"));
		int offset = number(ex.param("offset"), 0);
		int count = number(ex.param("count"), Integer.MAX_VALUE);
		boolean perDay = number(ex.param("data_unit"), 0) == 2;

		List<Integer> devices = new ArrayList<>();
		int asked = number(ex.param("device"), 0);
		if (asked == 0) {
			devices.addAll(user.measurements.keySet());
		} else {
			for (int bit = 1; bit > 0 && bit <= asked; bit <<= 1) {
				if ((asked & bit) != 0) {
					devices.add(bit);
				}
			}
		}
		ObjectNode answer = Exchange.JSON.createObjectNode();
		ArrayNode datas = answer.putArray("datas");
		String allLastUpdate = null;
		for (int device : devices) {
			ObjectNode data = datas.addObject();
			data.put("device", device);
			Map<String, TreeMap<String, ObjectNode>> lists = user.measurements.get(device);
			if (lists == null) {
				continue;
			}
			for (Map.Entry<String, TreeMap<String, ObjectNode>> list : lists.entrySet()) {
				List<ObjectNode> entries = new ArrayList<>();
				Map<String, ObjectNode> stored = perDay && device == BLOOD_PRESSURE && VITALS.equals(list.getKey())
						? days(list.getValue()) : list.getValue();
				for (Map.Entry<String, ObjectNode> entry : stored.entrySet()) {
					String day = entry.getKey().substring(0, 10).replace("-", "");
					if ((start == null || day.compareTo(start) >= 0) && (end == null || day.compareTo(end) <= 0)) {
						entries.add(entry.getValue());
					}
				}
				if (descending) {
					Collections.reverse(entries);
				}
				ArrayNode array = Exchange.JSON.createArrayNode();
				for (int i = offset; i < entries.size() && i - offset < count; i++) {
					array.add(answered(entries.get(i)));
				}
				if (array.size() > 0) {
					data.set(list.getKey(), array);
				}
			}
			String lastUpdate = user.measurementUpdates.get(device);
			if (lastUpdate != null) {
				data.put("last_update_datetime", lastUpdate);
				if (allLastUpdate == null || lastUpdate.compareTo(allLastUpdate) > 0) {
					allLastUpdate = lastUpdate;
				}
			}
		}
		if (allLastUpdate != null) {
			answer.put("all_last_update_datetime", allLastUpdate);
		}
		ex.json(200, answer);
	}

	static void put(Exchange ex, User user) throws IOException {
		JsonNode datas = datas(ex);
		if (datas == null) {
			return;
		}
		// check everything before storing anything
		for (JsonNode data : datas) {
			if (number(data.path("device").asText(), 0) == 0) {
				WmApiHost.error(ex, "E002U4000001", "device", "deviceの値が不正です。");
				return;
			}
			for (Iterator<Map.Entry<String, JsonNode>> lists = data.fields(); lists.hasNext(); ) {
				Map.Entry<String, JsonNode> list = lists.next();
				if (!list.getValue().isArray()) {
					continue;
				}
				for (JsonNode entry : list.getValue()) {
					if (key(entry.path("measuredate").asText()) == null) {
						WmApiHost.error(ex, "E002U4000002", "measuredate", "measuredateの値が不正です。");
						return;
					}
				}
			}
		}
		ObjectNode answer = Exchange.JSON.createObjectNode();
		ArrayNode counts = answer.putArray("datas");
		int totalAdd = 0;
		int totalUpdate = 0;
		String now = Codec.now();
		for (JsonNode data : datas) {
			int device = number(data.path("device").asText(), 0);
			ObjectNode count = counts.addObject().put("device", device);
			Map<String, TreeMap<String, ObjectNode>> lists = user.measurements.computeIfAbsent(device,
					d -> new TreeMap<>());
			for (Iterator<Map.Entry<String, JsonNode>> it = data.fields(); it.hasNext(); ) {
				Map.Entry<String, JsonNode> list = it.next();
				if (!list.getValue().isArray()) {
					continue;
				}
				TreeMap<String, ObjectNode> stored = lists.computeIfAbsent(list.getKey(), l -> new TreeMap<>());
				int added = 0;
				int updated = 0;
				for (JsonNode sent : list.getValue()) {
					String key = key(device, sent.get("measuredate").asText());
					ObjectNode entry = stored.get(key);
					if (entry == null) {
						entry = Exchange.JSON.createObjectNode();
						stored.put(key, entry);
						added++;
					} else {
						updated++;
					}
					merge(entry, (ObjectNode) sent);
					entry.put("measuredate", key + "+09:00");
					if (device == BODY_COMPOSITION && VITALS.equals(list.getKey())
							&& !sent.path("measuredatas").has("bmi")) {
						putBmi(entry, user);
					}
				}
				String prefix = VITALS.equals(list.getKey()) ? "" : list.getKey() + "_";
				count.put(prefix + "add_count", added).put(prefix + "update_count", updated);
				totalAdd += added;
				totalUpdate += updated;
			}
			user.measurementUpdates.put(device, now);
		}
		answer.put("total_add_count", totalAdd).put("total_update_count", totalUpdate);
		ex.json(200, answer);
	}

	static void delete(Exchange ex, User user) throws IOException {
		JsonNode datas = datas(ex);
		if (datas == null) {
			return;
		}
		ObjectNode answer = Exchange.JSON.createObjectNode();
		ArrayNode counts = answer.putArray("datas");
		int total = 0;
		for (JsonNode data : datas) {
			int device = number(data.path("device").asText(), 0);
			ObjectNode count = counts.addObject().put("device", device);
			Map<String, TreeMap<String, ObjectNode>> lists = user.measurements.get(device);
			for (Iterator<Map.Entry<String, JsonNode>> it = data.fields(); it.hasNext(); ) {
				Map.Entry<String, JsonNode> list = it.next();
				if (!list.getValue().isArray()) {
					continue;
				}
				int deleted = 0;
				TreeMap<String, ObjectNode> stored = lists == null ? null : lists.get(list.getKey());
				for (JsonNode sent : list.getValue()) {
					String key = key(device, sent.path("measuredate").asText());
					if (stored != null && key != null && stored.remove(key) != null) {
						deleted++;
					}
				}
				String prefix = VITALS.equals(list.getKey()) ? "" : list.getKey() + "_";
				count.put(prefix + "del_count", deleted);
				total += deleted;
			}
			if (lists != null) {
				user.measurementUpdates.put(device, Codec.now());
			}
		}
		answer.put("total_del_count", total);
		ex.json(200, answer);
	}

	private static JsonNode datas(Exchange ex) throws IOException {
		JsonNode data = ex.data();
		JsonNode datas = data == null ? null : data.get("datas");
		if (datas == null || !datas.isArray()) {
			WmApiHost.error(ex, "E002U4000001", "datas", "datasが指定されていません。");
			return null;
		}
		return datas;
	}

	/**
	 * Blood-pressure readings as days: the means of each day's readings (systolic, diastolic,
	 * pulse), of its morning group (m_): from 04:00 to before 12:00, the first reading and those
	 * within 10 minutes after it, and of its evening group (e_): from 19:00 to before 02:00 of the
	 * next day, the last reading and those within 10 minutes before it; three at most a group.
	 */
	private static Map<String, ObjectNode> days(Map<String, ObjectNode> readings) {
		Map<LocalDate, List<JsonNode>> all = new TreeMap<>();
		Map<LocalDate, TreeMap<LocalDateTime, JsonNode>> mornings = new TreeMap<>();
		Map<LocalDate, TreeMap<LocalDateTime, JsonNode>> evenings = new TreeMap<>();
		for (Map.Entry<String, ObjectNode> reading : readings.entrySet()) {
			LocalDateTime time = LocalDateTime.parse(reading.getKey());
			JsonNode values = reading.getValue().path("measuredatas");
			int hour = time.getHour();
			all.computeIfAbsent(time.toLocalDate(), d -> new ArrayList<>()).add(values);
			if (hour >= 4 && hour < 12) {
				mornings.computeIfAbsent(time.toLocalDate(), d -> new TreeMap<>()).put(time, values);
			} else if (hour >= 19 || hour < 2) {
				evenings.computeIfAbsent(time.minusHours(2).toLocalDate(), d -> new TreeMap<>()).put(time, values);
			}
		}
		Map<String, ObjectNode> days = new TreeMap<>();
		for (LocalDate day : all.keySet()) {
			ObjectNode values = entry(days, day);
			putMean(values, "systolic", all.get(day), "systolic");
			putMean(values, "diastolic", all.get(day), "diastolic");
			putMean(values, "pulse", all.get(day), "pulse");
		}
		for (Map.Entry<LocalDate, TreeMap<LocalDateTime, JsonNode>> morning : mornings.entrySet()) {
			List<JsonNode> group = group(morning.getValue(), 10);
			ObjectNode values = entry(days, morning.getKey());
			putMean(values, "m_systolic", group, "systolic");
			putMean(values, "m_diastolic", group, "diastolic");
		}
		for (Map.Entry<LocalDate, TreeMap<LocalDateTime, JsonNode>> evening : evenings.entrySet()) {
			List<JsonNode> group = group(evening.getValue().descendingMap(), -10);
			ObjectNode values = entry(days, evening.getKey());
			putMean(values, "e_systolic", group, "systolic");
			putMean(values, "e_diastolic", group, "diastolic");
		}
		return days;
	}

	/** The measuredatas of the day's entry in days, made if it is not there yet. */
	private static ObjectNode entry(Map<String, ObjectNode> days, LocalDate day) {
		String key = day + "T00:00:00";
		return (ObjectNode) days.computeIfAbsent(key, k -> {
			ObjectNode entry = Exchange.JSON.createObjectNode().put("measuredate", k + "+09:00");
			entry.putObject("measuredatas");
			return entry;
		}).get("measuredatas");
	}

	/**
	 * The window's first reading and those less than minutes after it (before it, for a window
	 * walked backwards with negative minutes), three at most.
	 */
	private static List<JsonNode> group(NavigableMap<LocalDateTime, JsonNode> window, int minutes) {
		List<JsonNode> group = new ArrayList<>();
		LocalDateTime limit = window.firstKey().plusMinutes(minutes);
		for (Map.Entry<LocalDateTime, JsonNode> reading : window.entrySet()) {
			boolean within = minutes > 0 ? reading.getKey().isBefore(limit) : reading.getKey().isAfter(limit);
			if (group.size() == 3 || !within) {
				break;
			}
			group.add(reading.getValue());
		}
		return group;
	}

	/** Puts the rounded mean of the field over the readings that have it, or nothing when none has. */
	private static void putMean(ObjectNode to, String name, List<JsonNode> readings, String field) {
		double sum = 0;
		int count = 0;
		for (JsonNode values : readings) {
			if (values.has(field)) {
				sum += values.get(field).asDouble();
				count++;
			}
		}
		if (count > 0) {
			to.put(name, Math.round(sum / count));
		}
	}

	/**
	 * A copy of the entry as the server answers it: the date-times in its measuredatas written with
	 * the offset +09:00, as the server writes them (the app sends them with +9:00).
	 */
	private static ObjectNode answered(ObjectNode entry) {
		ObjectNode copy = entry.deepCopy();
		JsonNode values = copy.path("measuredatas");
		for (Iterator<String> names = values.fieldNames(); names.hasNext(); ) {
			String name = names.next();
			String text = values.get(name).asText();
			if (text.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\+9:00")) {
				((ObjectNode) values).put(name, text.replace("+9:00", "+09:00"));
			}
		}
		return copy;
	}

	/** The weight of the member's last body-composition reading, or null. */
	static JsonNode latestWeight(User user) {
		TreeMap<String, ObjectNode> vitals =
				user.measurements.getOrDefault(BODY_COMPOSITION, Collections.emptyMap()).get(VITALS);
		return vitals == null || vitals.isEmpty()
				? null : vitals.lastEntry().getValue().path("measuredatas").get("weight");
	}

	/** The BMI of the entry's weight for the member's height, to one decimal. */
	private static void putBmi(ObjectNode entry, User user) {
		JsonNode weight = entry.path("measuredatas").path("weight");
		double height = user.userinfo.path("bodyinfo").path("height").asDouble(0) / 100;
		if (weight.isValueNode() && weight.asDouble(0) > 0 && height > 0) {
			((ObjectNode) entry.get("measuredatas")).put("bmi",
					Math.round(weight.asDouble() / (height * height) * 10) / 10.0);
		}
	}

	/** Copies sent into stored, merging nested objects (measuredatas) field by field. */
	private static void merge(ObjectNode stored, ObjectNode sent) {
		for (Iterator<Map.Entry<String, JsonNode>> it = sent.fields(); it.hasNext(); ) {
			Map.Entry<String, JsonNode> field = it.next();
			JsonNode old = stored.get(field.getKey());
			if (old != null && old.isObject() && field.getValue().isObject()) {
				merge((ObjectNode) old, (ObjectNode) field.getValue());
			} else {
				stored.set(field.getKey(), field.getValue().deepCopy());
			}
		}
	}

	/**
	 * The entry key of a measuredate: its local date and time "yyyy-MM-ddTHH:mm:ss" (the app
	 * writes the +09:00 offset in several ways, and a DELETE's unencoded '+' arrives as a space).
	 */
	static String key(String measuredate) {
		if (measuredate == null || !measuredate.matches("\\d{4}-\\d{2}-\\d{2}[T ]\\d{2}:\\d{2}:\\d{2}.*")) {
			return null;
		}
		return measuredate.substring(0, 10) + "T" + measuredate.substring(11, 19);
	}

	/** The entry key of a device's measuredate: a memo is one a day, kept at the day's midnight. */
	private static String key(int device, String measuredate) {
		String key = key(measuredate);
		return device == MEMO && key != null ? key.substring(0, 10) + "T00:00:00" : key;
	}

	private static String digits(String date) {
		if (date == null) {
			return null;
		}
		String digits = date.replaceAll("[^0-9]", "");
		return digits.length() >= 8 ? digits.substring(0, 8) : null;
	}

	private static int number(String value, int otherwise) {
		try {
			return value == null ? otherwise : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
