package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The stand-in server's data and actions: one fresh copy of seed.json per start, changed only by
 * the actions. "This month" is the month at request time; tasks are built at start for the months
 * around it, so the seed works whenever it is run.
 */
final class Store {

	/** A business error: answered as {"result":1,"errorCode":code,"msg":...,"data":data}. */
	static final class Biz extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;
		final Object data;

		Biz(int code, String msg) {
			this(code, msg, null);
		}

		Biz(int code, String msg, Object data) {
			super(msg);
			this.code = code;
			this.data = data;
		}
	}

	/** One request's parameters (form, query or multipart fields) and its uploaded file part. */
	static final class Req {
		final Map<String, String> p = new HashMap<>();
		byte[] file;
		String fileType;

		String str(String k) {
			String v = p.get(k);
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}

		String need(String k) {
			String v = str(k);
			if (v == null) throw new Biz(1003, "缺少参数：" + k);
			return v;
		}

		Long lng(String k) {
			String v = str(k);
			try {
				return v == null ? null : Long.valueOf(v.trim());
			} catch (NumberFormatException e) {
				throw new Biz(1003, "参数格式错误：" + k);
			}
		}

		long needLong(String k) {
			need(k);
			return lng(k);
		}

		int intOr(String k, int def) {
			Long v = lng(k);
			return v == null ? def : v.intValue();
		}

		JSONObject json(String k) {
			String v = need(k);
			try {
				return JSON.parseObject(v);
			} catch (RuntimeException e) {
				throw new Biz(1003, "参数格式错误：" + k);
			}
		}
	}

	/** An image kept in memory. */
	static final class Img {
		long id;
		byte[] bytes;
		String type, category, dataId, albumName, function, description;
	}

	final Map<String, Function<Req, Object>> actions = new LinkedHashMap<>();
	final Map<String, byte[]> downloads = new HashMap<>();
	final Map<Long, Img> images = new LinkedHashMap<>();
	private final List<JSONObject> employees, customers, targets, methods, deviceTypes, regions, devices, plans, problems;
	private final JSONArray drugs, pcoQuestions, missionQuestions;
	private final List<JSONObject> tasks = new ArrayList<>();
	private final List<JSONObject> drugRecords = new ArrayList<>();
	/** deviceId@yyyy-MM -> {status "0" collected / "2" cancelled, values, remark}. */
	private final Map<String, JSONObject> collects = new HashMap<>();
	/** taskId -> {id, taskId, remarkContent, saved}. */
	private final Map<Long, JSONObject> pcoRemarks = new HashMap<>();
	/** customerId@yyyy-MM -> submitted answers. */
	private final Map<String, JSONObject> missions = new HashMap<>();
	private long nextId = 10000;

	Store(JSONObject seed) {
		employees = list(seed, "employees");
		customers = list(seed, "customers");
		targets = list(seed, "targets");
		methods = list(seed, "methods");
		deviceTypes = list(seed, "deviceTypes");
		regions = list(seed, "regions");
		devices = list(seed, "devices");
		plans = list(seed, "plans");
		problems = list(seed, "problems");
		drugs = seed.getJSONArray("drugs");
		pcoQuestions = seed.getJSONArray("pcoQuestions");
		missionQuestions = seed.getJSONArray("missionQuestions");
		for (List<JSONObject> l : List.of(customers, plans, problems))
			for (JSONObject o : l)
				for (String k : List.of("startDate", "endDate", "execDate", "limitTime", "createTime"))
					if (o.get(k) instanceof String) o.put(k, millis(LocalDate.parse(o.getString(k))));
		devices.sort(Comparator.comparing((JSONObject d) -> d.getLong("deviceTypeId"))
				.thenComparing(d -> d.getLong("regionId")).thenComparing(d -> d.getString("number")));
		YearMonth now = YearMonth.now();
		for (JSONObject t : targets) {
			if (Boolean.FALSE.equals(t.getBoolean("running"))) continue;
			for (JSONObject m : methodsOf(t)) {
				for (int off = -2; off <= 1; off++) {
					YearMonth ym = now.plusMonths(off);
					JSONObject task = new JSONObject();
					task.put("id", nextId++);
					task.put("customerId", t.getLong("customerId"));
					task.put("targetId", t.getLong("id"));
					task.put("methodId", m.getLong("id"));
					task.put("ym", ym.toString());
					long plan = millis(ym.atDay(Math.min(m.getIntValue("planDay"), ym.lengthOfMonth()))) + 9 * 3600_000L;
					task.put("planTime", plan);
					if (off < 0) task.put("finishTime", plan + 86400_000L);
					tasks.add(task);
				}
			}
		}
		for (JSONObject c : list(seed, "collected")) {
			JSONObject d = find(devices, "number", c.getString("device"));
			JSONObject rec = new JSONObject();
			rec.put("status", c.getString("remark") == null ? "0" : "2");
			rec.put("values", c.getJSONObject("values"));
			rec.put("remark", c.getString("remark"));
			collects.put(d.getLong("id") + "@" + now, rec);
		}
		for (JSONObject d : list(seed, "drugRecords")) {
			JSONObject rec = new JSONObject(new LinkedHashMap<>(d));
			rec.remove("monthOffset");
			rec.put("id", nextId++);
			rec.put("customerId", customerOfMethod(d.getLong("methodId")));
			rec.put("ym", now.plusMonths(d.getIntValue("monthOffset")).toString());
			rec.put("status", "0");
			drugRecords.add(rec);
		}
		int n = 0;
		for (JSONObject i : list(seed, "images"))
			for (int k = 0; k < i.getIntValue("count"); k++)
				addImage(png(160, 120, n++), "image/png", i.getString("category"), i.getString("dataId"),
						i.getString("albumName"), i.getString("function"), i.getString("description"));
		for (JSONObject d : list(seed, "downloads")) {
			byte[] b = new byte[d.getIntValue("size")];
			for (int k = 0; k < b.length; k++) b[k] = (byte) (k * 31 + 7);
			downloads.put(d.getString("name"), b);
		}

		actions.put("customer/getCustomerList.action", this::customerList);
		actions.put("customer/getCustomerDetail.action", r -> need(customers, r.needLong("customerId"), "客户不存在"));
		actions.put("task/getCustomerTaskListByYearAndMonth.action", this::taskList);
		actions.put("content/getCustomerContentTree.action", this::contentTree);
		actions.put("dataCollect/getDataCollectItemList.action", r -> itemRows(r, true));
		actions.put("content/getContentItemList.action", r -> itemRows(r, false));
		actions.put("dataCollect/getDataCollectInfo.action", this::collectInfo);
		actions.put("dataCollect/saveDataCollect.action", this::saveCollect);
		actions.put("dataCollect/cancelDataCollect.action", this::cancelCollect);
		actions.put("drug/getDrugList.action", r -> drugs);
		actions.put("dataCollect/saveDrugRecord.action", this::saveDrugRecord);
		actions.put("pcoRemark/getTaskPcoRemark.action", r -> pcoOut(pcoRemark(r.needLong("taskId"))));
		actions.put("pcoRemark/savePcoRemark.action", this::savePcoRemark);
		actions.put("mission/check.action", r -> check(r.needLong("customerId")));
		actions.put("mission/getMissionQuestions.action", r -> missionQuestions);
		actions.put("mission/submit.action", this::submit);
		actions.put("plan/getPlanList.action", this::planList);
		actions.put("plan/getPlanDetail.action", this::planDetail);
		actions.put("target/getTargetListByPlanId.action", this::planTargets);
		actions.put("method/getMethodListByPlanIdAndTargetId.action", this::planMethods);
		actions.put("problem/addProblem.action", this::addProblem);
		actions.put("problem/getUnclosedProblemList.action", r -> problemList(r, 0, 1));
		actions.put("problem/getClosedProblemList.action", r -> problemList(r, 2, 3));
		actions.put("problem/getProblem.action", r -> need(problems, r.needLong("problemId"), "问题不存在"));
		actions.put("problem/cancelProblem.action", r -> moveProblem(r, 0, 3, "只有待整改的问题可以撤销"));
		actions.put("problem/closeProblem.action", r -> moveProblem(r, 1, 2, "只有已整改的问题可以关闭"));
		actions.put("album/getOneAlbumWithImageList.action", this::album);
		actions.put("image/uploadImageToAlbum.action", r -> upload(r, r.str("albumName"), null));
		actions.put("image/removeImagesFromAlbum.action", this::removeImages);
		actions.put("crmImageManage/uploadImage.action", r -> upload(r, null, r.need("function")));
	}

	// ---------------------------------------------------------------- sign in

	JSONObject login(String username, String password) {
		for (JSONObject e : employees) {
			if (e.getString("username").equals(username) && e.getString("password").equals(password)) {
				JSONObject out = new JSONObject(new LinkedHashMap<>(e));
				out.remove("password");
				return out;
			}
		}
		throw new Biz(1002, "用户名或密码错误");
	}

	// ---------------------------------------------------------------- customers, tasks, content

	private Object customerList(Req r) {
		String q = r.str("queryStr");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : customers)
			if (q == null || c.getString("name").contains(q) || c.getString("number").toLowerCase().contains(q.toLowerCase()))
				rows.add(c);
		return page(rows, r.intOr("page", 1) - 1, r.intOr("rows", 10));
	}

	private Object taskList(Req r) {
		long customerId = r.needLong("customerId");
		String ym;
		try {
			ym = YearMonth.of(r.intOr("year", 0), r.intOr("month", 0)).toString();
		} catch (java.time.DateTimeException e) {
			throw new Biz(1003, "参数格式错误：year/month");
		}
		JSONArray rows = new JSONArray();
		for (JSONObject t : tasks) {
			if (t.getLongValue("customerId") != customerId || !t.getString("ym").equals(ym)) continue;
			JSONObject row = new JSONObject(new LinkedHashMap<>());
			row.put("id", t.get("id"));
			row.put("targetId", t.get("targetId"));
			row.put("targetName", find(targets, "id", t.get("targetId")).getString("name"));
			row.put("methodId", t.get("methodId"));
			row.put("methodName", find(methods, "id", t.get("methodId")).getString("name"));
			row.put("status", status(t));
			row.put("planTime", t.get("planTime"));
			row.put("finishTime", t.get("finishTime"));
			rows.add(row);
		}
		return rows;
	}

	/** "0" nothing done, "1" some devices done, "2" all done but not reported, "3" reported. */
	private String status(JSONObject task) {
		if (task.get("finishTime") != null) return "3";
		String ym = task.getString("ym");
		if (isProductUse(task.getLong("methodId")))
			return drugRecord(task.getLong("customerId"), task.getLong("methodId"), ym) == null ? "0" : "2";
		int all = 0, done = 0;
		for (JSONObject d : devices) {
			if (!d.getLong("methodId").equals(task.getLong("methodId"))) continue;
			all++;
			if (collects.containsKey(d.getLong("id") + "@" + ym)) done++;
		}
		return done == 0 ? "0" : done < all ? "1" : "2";
	}

	private Object contentTree(Req r) {
		long customerId = r.needLong("customerId");
		boolean running = "1".equals(r.str("running"));
		JSONArray tree = new JSONArray();
		for (JSONObject t : targets) {
			if (t.getLongValue("customerId") != customerId || running && Boolean.FALSE.equals(t.getBoolean("running"))) continue;
			JSONArray ms = new JSONArray();
			for (JSONObject m : methodsOf(t)) {
				JSONObject mo = idName(m);
				if (!isProductUse(m.getLong("id"))) {
					JSONArray types = new JSONArray();
					for (JSONObject d : devices) {
						if (!d.getLong("methodId").equals(m.getLong("id"))) continue;
						JSONObject type = find(types, "id", d.get("deviceTypeId"));
						if (type == null) {
							types.add(type = idName(find(deviceTypes, "id", d.get("deviceTypeId"))));
							type.put("regions", new JSONArray());
						}
						JSONArray rs = type.getJSONArray("regions");
						if (find(rs, "id", d.get("regionId")) == null) rs.add(idName(find(regions, "id", d.get("regionId"))));
					}
					mo.put("deviceTypes", types);
				}
				ms.add(mo);
			}
			JSONObject to = idName(t);
			to.put("methods", ms);
			tree.add(to);
		}
		return tree;
	}

	/** Device rows (and one row per product-use method) under the filters; with state when collecting. */
	private Object itemRows(Req r, boolean withState) {
		long customerId = r.needLong("customerId");
		Long targetId = r.lng("targetId"), methodId = r.lng("methodId"), typeId = r.lng("deviceTypeId"), regionId = r.lng("regionId");
		String ym = YearMonth.now().toString();
		JSONArray rows = new JSONArray();
		for (JSONObject t : targets) {
			if (t.getLongValue("customerId") != customerId || targetId != null && !targetId.equals(t.getLong("id"))) continue;
			for (JSONObject m : methodsOf(t)) {
				long mid = m.getLongValue("id");
				if (methodId != null && methodId != mid) continue;
				List<JSONObject> ds = new ArrayList<>();
				if (isProductUse(mid)) {
					if (typeId == null && regionId == null) ds.add(new JSONObject());
				} else {
					for (JSONObject d : devices)
						if (d.getLongValue("methodId") == mid && (typeId == null || typeId.equals(d.getLong("deviceTypeId")))
								&& (regionId == null || regionId.equals(d.getLong("regionId"))))
							ds.add(d);
				}
				JSONObject task = task(customerId, mid, ym);
				JSONObject pco = task == null ? null : pcoRemarks.get(task.getLong("id"));
				JSONObject drug = drugRecord(customerId, mid, ym);
				for (JSONObject d : ds) {
					JSONObject row = new JSONObject(new LinkedHashMap<>());
					row.put("deviceId", d.get("id"));
					row.put("deviceNumber", d.get("number"));
					row.put("methodId", mid);
					row.put("methodName", m.getString("name"));
					if (withState) {
						JSONObject rec = d.get("id") == null ? null : collects.get(d.get("id") + "@" + ym);
						row.put("taskId", task == null ? null : task.get("id"));
						row.put("pcoRemarkId", pco != null && pco.getBooleanValue("saved") ? pco.get("id") : null);
						row.put("drugRecordId", drug == null ? null : drug.get("id"));
						row.put("dataCollectStatus", rec == null ? null : rec.get("status"));
						row.put("drugRecordStatus", d.get("id") == null && drug != null ? drug.get("status") : null);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	// ---------------------------------------------------------------- data collection

	private Object collectInfo(Req r) {
		String number = r.str("deviceNumber");
		JSONObject out = new JSONObject(new LinkedHashMap<>());
		if (number != null) {
			JSONObject d = find(devices, "number", number.trim());
			if (d == null) throw new Biz(2001, "设备不存在：" + number);
			JSONObject m = find(methods, "id", d.get("methodId"));
			JSONObject info = new JSONObject(new LinkedHashMap<>());
			info.put("id", d.get("id"));
			info.put("number", d.get("number"));
			info.put("name", find(deviceTypes, "id", d.get("deviceTypeId")).getString("name"));
			info.put("regionName", find(regions, "id", d.get("regionId")).getString("name"));
			info.put("description", d.get("description"));
			info.put("customerId", customerOfMethod(m.getLong("id")));
			info.put("targetId", m.get("targetId"));
			info.put("methodId", m.get("id"));
			info.put("deviceTypeId", d.get("deviceTypeId"));
			info.put("regionId", d.get("regionId"));
			JSONObject rec = collects.get(d.get("id") + "@" + YearMonth.now());
			out.put("deviceInfo", info);
			out.put("collectDefine", m.containsKey("collectDefine") ? m.get("collectDefine") : new JSONArray());
			out.put("dataCollect", rec != null && "0".equals(rec.get("status")) ? rec.get("values") : null);
			return out;
		}
		long methodId = r.needLong("methodId");
		if (find(methods, "id", methodId) == null) throw new Biz(1004, "防治方法不存在");
		Long customerId = r.lng("customerId");
		JSONObject last = null;
		for (JSONObject rec : drugRecords)
			if (rec.getLongValue("methodId") == methodId && (customerId == null || customerId.equals(rec.getLong("customerId")))
					&& "0".equals(rec.get("status")) && (last == null || rec.getString("ym").compareTo(last.getString("ym")) >= 0))
				last = rec;
		out.put("drugRecord", last);
		return out;
	}

	private Object saveCollect(Req r) {
		JSONObject jo = r.json("jsonDataCollect");
		JSONObject d = find(devices, "id", jo.get("deviceId"));
		if (d == null) throw new Biz(2001, "设备不存在");
		JSONObject m = find(methods, "id", d.get("methodId"));
		if (!String.valueOf(customerOfMethod(m.getLong("id"))).equals(jo.getString("customerId")))
			throw new Biz(2002, "该设备不属于当前客户");
		notReported(m);
		JSONArray define = m.getJSONArray("collectDefine");
		for (int i = 0; define != null && i < define.size(); i++) {
			JSONObject f = define.getJSONObject(i);
			String v = jo.getString(f.getString("name"));
			if (v == null || v.isEmpty()) continue;
			boolean ok = true;
			if ("number".equals(f.getString("type"))) ok = v.matches("-?\\d+(\\.\\d+)?");
			if ("radio".equals(f.getString("type"))) ok = find(f.getJSONArray("options"), "value", v) != null;
			if (!ok) throw new Biz(2004, f.getString("title") + "的值无效：" + v);
		}
		JSONObject rec = new JSONObject();
		rec.put("status", "0");
		rec.put("values", jo);
		collects.put(d.get("id") + "@" + YearMonth.now(), rec);
		JSONObject out = new JSONObject();
		out.put("deviceId", d.get("id"));
		out.put("dataCollectStatus", "0");
		return out;
	}

	private Object cancelCollect(Req r) {
		long customerId = r.needLong("customerId");
		JSONObject m = find(methods, "id", r.needLong("methodId"));
		if (m == null || customerOfMethod(m.getLong("id")) != customerId) throw new Biz(1004, "防治方法不存在");
		String remark = r.str("remark");
		if (remark == null) throw new Biz(1003, "请输入取消原因");
		notReported(m);
		String ym = YearMonth.now().toString();
		JSONObject rec = new JSONObject();
		rec.put("status", "2");
		rec.put("remark", remark);
		Long deviceId = r.lng("deviceId");
		if (deviceId != null) {
			JSONObject d = find(devices, "id", deviceId);
			if (d == null || !d.getLong("methodId").equals(m.getLong("id"))) throw new Biz(2001, "设备不存在");
			JSONObject old = collects.get(deviceId + "@" + ym);
			if (old != null && "0".equals(old.get("status"))) throw new Biz(2003, "该设备本月已采集，不能取消");
			collects.put(deviceId + "@" + ym, rec);
		} else {
			JSONObject old = drugRecord(customerId, m.getLong("id"), ym);
			if (old != null && "0".equals(old.get("status"))) throw new Biz(2003, "本月已记录产品使用，不能取消");
			if (old != null) drugRecords.remove(old);
			rec.put("id", nextId++);
			rec.put("customerId", customerId);
			rec.put("methodId", m.get("id"));
			rec.put("ym", ym);
			drugRecords.add(rec);
		}
		return rec;
	}

	private Object saveDrugRecord(Req r) {
		JSONObject jo = r.json("jsonDrugRecord");
		JSONObject m = find(methods, "id", jo.get("methodId"));
		Long customerId = jo.getLong("customerId");
		if (m == null || customerId == null || customerOfMethod(m.getLong("id")) != customerId) throw new Biz(1004, "防治方法不存在");
		String drugName = jo.getString("drugName");
		JSONObject drug = find(drugs, "name", drugName);
		if (drug == null) throw new Biz(1003, "请选择药品");
		String amount = jo.getString("drugAmount");
		if (amount != null && !amount.isEmpty() && !amount.matches("\\d+(\\.\\d+)?")) throw new Biz(2004, "用药量必须是数字");
		notReported(m);
		String ym = YearMonth.now().toString();
		JSONObject rec = drugRecord(customerId, m.getLong("id"), ym);
		if (rec == null) {
			rec = new JSONObject(new LinkedHashMap<>());
			rec.put("id", nextId++);
			rec.put("customerId", customerId);
			rec.put("methodId", m.get("id"));
			rec.put("ym", ym);
			drugRecords.add(rec);
		}
		for (String k : List.of("drugName", "drugNumber", "drugConfig", "drugAmount")) rec.put(k, jo.getString(k));
		rec.put("drugUnit", drug.getString("unit"));
		rec.put("status", "0");
		rec.remove("remark");
		return rec;
	}

	// ---------------------------------------------------------------- PCO remark

	private JSONObject pcoRemark(long taskId) {
		if (find(tasks, "id", taskId) == null) throw new Biz(1004, "任务不存在");
		JSONObject pco = pcoRemarks.get(taskId);
		if (pco == null) {
			JSONArray content = new JSONArray();
			for (int i = 0; i < pcoQuestions.size(); i++) {
				JSONObject q = new JSONObject(new LinkedHashMap<>(pcoQuestions.getJSONObject(i)));
				q.put("selected", "");
				q.put("description", "");
				content.add(q);
			}
			pco = new JSONObject();
			pco.put("id", nextId++);
			pco.put("taskId", taskId);
			pco.put("remarkContent", content.toJSONString());
			pcoRemarks.put(taskId, pco);
		}
		return pco;
	}

	/** Editable (status 0) until the task's month is reported. */
	private JSONObject pcoOut(JSONObject pco) {
		JSONObject out = new JSONObject(new LinkedHashMap<>());
		out.put("id", pco.get("id"));
		out.put("taskId", pco.get("taskId"));
		out.put("status", find(tasks, "id", pco.get("taskId")).get("finishTime") == null ? 0 : 1);
		out.put("remarkContent", pco.get("remarkContent"));
		return out;
	}

	private Object savePcoRemark(Req r) {
		JSONObject jo = r.json("jsonPcoRemark");
		JSONObject pco = jo.getLong("taskId") != null ? pcoRemark(jo.getLong("taskId")) : null;
		if (pco == null || jo.get("id") != null && !pco.getString("id").equals(jo.getString("id")))
			throw new Biz(1004, "处理备注不存在");
		if (pcoOut(pco).getIntValue("status") != 0) throw new Biz(3016, "本月任务已上报，处理备注不能修改");
		try {
			pco.put("remarkContent", JSON.parseArray(jo.getString("remarkContent")).toJSONString());
		} catch (RuntimeException e) {
			throw new Biz(1003, "参数格式错误：remarkContent");
		}
		pco.put("saved", true);
		return pcoOut(pco);
	}

	// ---------------------------------------------------------------- report

	/** Every device of this month's tasks collected or cancelled, else 3015 naming the first one left. */
	private Object check(long customerId) {
		String ym = YearMonth.now().toString();
		List<JSONObject> open = new ArrayList<>();
		boolean any = false;
		for (JSONObject t : tasks) {
			if (t.getLongValue("customerId") != customerId || !t.getString("ym").equals(ym)) continue;
			any = true;
			if (t.get("finishTime") == null) open.add(t);
		}
		if (!any) throw new Biz(3014, "本月没有任务");
		if (open.isEmpty()) throw new Biz(3016, "本月任务已上报");
		for (JSONObject t : open) {
			for (JSONObject d : devices) {
				if (!d.getLong("methodId").equals(t.getLong("methodId")) || collects.containsKey(d.get("id") + "@" + ym)) continue;
				JSONObject left = new JSONObject(new LinkedHashMap<>());
				left.put("deviceId", d.get("id"));
				left.put("targetId", t.get("targetId"));
				left.put("methodId", t.get("methodId"));
				left.put("deviceTypeId", d.get("deviceTypeId"));
				left.put("regionId", d.get("regionId"));
				throw new Biz(3015, "设备" + d.getString("number") + "本月尚未采集", left);
			}
		}
		return open.size();
	}

	private Object submit(Req r) {
		long customerId = r.needLong("customerId");
		JSONObject answers = r.json("jsonQuestion");
		check(customerId);
		for (int i = 0; i < missionQuestions.size(); i++) {
			JSONObject q = missionQuestions.getJSONObject(i);
			String v = answers.getString(q.getString("name"));
			if (v == null || v.isEmpty()) throw new Biz(3017, "请填写：" + q.getString("title"));
		}
		String ym = YearMonth.now().toString();
		long now = System.currentTimeMillis();
		missions.put(customerId + "@" + ym, answers);
		for (JSONObject t : tasks)
			if (t.getLongValue("customerId") == customerId && t.getString("ym").equals(ym)) t.put("finishTime", now);
		JSONObject out = new JSONObject();
		out.put("finishTime", now);
		return out;
	}

	private void notReported(JSONObject method) {
		JSONObject t = task(customerOfMethod(method.getLong("id")), method.getLong("id"), YearMonth.now().toString());
		if (t != null && t.get("finishTime") != null) throw new Biz(3016, "本月任务已上报，不能修改");
	}

	// ---------------------------------------------------------------- plans

	private Object planList(Req r) {
		long customerId = r.needLong("customerId");
		String q = r.str("queryStr");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : plans) {
			if (p.getLongValue("customerId") != customerId || q != null && !p.getString("name").contains(q)) continue;
			JSONObject row = idName(p);
			row.put("execDate", p.get("execDate"));
			rows.add(row);
		}
		return page(rows, r.intOr("page", 0), r.intOr("rows", 10));
	}

	private Object planDetail(Req r) {
		JSONObject p = need(plans, r.needLong("planId"), "计划不存在");
		JSONObject plan = new JSONObject(new LinkedHashMap<>(p));
		plan.remove("targets");
		JSONObject out = new JSONObject();
		out.put("plan", plan);
		return out;
	}

	private Object planTargets(Req r) {
		JSONArray out = new JSONArray();
		for (Object o : need(plans, r.needLong("planId"), "计划不存在").getJSONArray("targets"))
			out.add(idName(find(targets, "id", ((JSONObject) o).get("id"))));
		return out;
	}

	private Object planMethods(Req r) {
		JSONObject p = need(plans, r.needLong("planId"), "计划不存在");
		JSONObject pt = find(p.getJSONArray("targets"), "id", r.needLong("targetId"));
		if (pt == null) throw new Biz(1004, "计划中没有该防治对象");
		JSONArray out = new JSONArray();
		for (Object id : pt.getJSONArray("methods")) out.add(idName(find(methods, "id", id)));
		return out;
	}

	// ---------------------------------------------------------------- problems

	private Object addProblem(Req r) {
		JSONObject jo = r.json("jsonProblem");
		String description = jo.getString("description");
		if (description == null || description.trim().isEmpty()) throw new Biz(1003, "请填写问题描述");
		need(customers, jo.get("customerId"), "客户不存在");
		if (jo.get("deviceId") != null && find(devices, "id", jo.get("deviceId")) == null) throw new Biz(2001, "设备不存在");
		JSONObject p = new JSONObject(new LinkedHashMap<>());
		p.put("id", nextId++);
		p.put("customerId", jo.getLong("customerId"));
		p.put("deviceId", jo.getLong("deviceId"));
		for (String k : List.of("description", "reform", "precaution", "responsible")) p.put(k, jo.getString(k));
		p.put("limitTime", jo.getDate("limitTime") == null ? null : jo.getDate("limitTime").getTime());
		p.put("createTime", System.currentTimeMillis());
		p.put("status", 0);
		problems.add(p);
		return p.get("id");
	}

	private Object problemList(Req r, int s1, int s2) {
		long customerId = r.needLong("customerId");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : problems) {
			int s = p.getIntValue("status");
			if (p.getLongValue("customerId") == customerId && (s == s1 || s == s2)) rows.add(p);
		}
		rows.sort(Comparator.comparing((JSONObject p) -> p.getLong("id")).reversed());
		return page(rows, r.intOr("page", 1) - 1, r.intOr("rows", 10));
	}

	private Object moveProblem(Req r, int from, int to, String msg) {
		JSONObject p = need(problems, r.needLong("problemId"), "问题不存在");
		if (p.getIntValue("status") != from) throw new Biz(4001, msg);
		p.put("status", to);
		p.put(to == 2 ? "closeTime" : "cancelTime", System.currentTimeMillis());
		return p;
	}

	// ---------------------------------------------------------------- images

	long addImage(byte[] bytes, String type, String category, String dataId, String albumName, String function, String description) {
		Img i = new Img();
		i.id = nextId++;
		i.bytes = bytes;
		i.type = type;
		i.category = category;
		i.dataId = dataId;
		i.albumName = albumName;
		i.function = function;
		i.description = description;
		images.put(i.id, i);
		return i.id;
	}

	/** By imageId, or the latest image of category + dataId + function; null when missing. */
	Img image(Req r) {
		Long id = r.lng("imageId");
		if (id != null) return images.get(id);
		Img found = null;
		for (Img i : images.values())
			if (i.function != null && i.function.equals(r.str("function")) && i.category.equals(r.str("category")) && i.dataId.equals(r.str("dataId")))
				found = i;
		return found;
	}

	private Object album(Req r) {
		String category = r.need("category"), dataId = r.need("dataId"), name = r.str("albumName");
		JSONArray list = new JSONArray();
		for (Img i : images.values()) {
			if (i.function != null || !i.category.equals(category) || !i.dataId.equals(dataId) || !String.valueOf(i.albumName).equals(String.valueOf(name))) continue;
			JSONObject o = new JSONObject(new LinkedHashMap<>());
			o.put("id", i.id);
			o.put("description", i.description);
			list.add(o);
		}
		JSONObject out = new JSONObject(new LinkedHashMap<>());
		out.put("category", category);
		out.put("dataId", dataId);
		out.put("albumName", name);
		out.put("imageList", list);
		return out;
	}

	private Object upload(Req r, String albumName, String function) {
		String category = r.need("category"), dataId = r.need("dataId");
		if (r.file == null || r.file.length == 0) throw new Biz(1003, "缺少上传文件");
		return addImage(r.file, r.fileType, category, dataId, albumName, function, r.str("description"));
	}

	private Object removeImages(Req r) {
		String category = r.need("category"), dataId = r.need("dataId"), ids = r.need("jsonImageIds");
		int removed = 0;
		for (String s : ids.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
			if (s.isEmpty()) continue;
			Img i;
			try {
				i = images.get(Long.valueOf(s));
			} catch (NumberFormatException e) {
				throw new Biz(1003, "参数格式错误：jsonImageIds");
			}
			if (i != null && i.function == null && i.category.equals(category) && i.dataId.equals(dataId)) {
				images.remove(i.id);
				removed++;
			}
		}
		return removed;
	}

	// ---------------------------------------------------------------- helpers

	private static List<JSONObject> list(JSONObject seed, String key) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = seed.getJSONArray(key);
		for (int i = 0; a != null && i < a.size(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static JSONObject find(List l, String key, Object value) {
		if (value == null) return null;
		for (Object o : l)
			if (String.valueOf(value).equals(((JSONObject) o).getString(key))) return (JSONObject) o;
		return null;
	}

	private static JSONObject need(List<JSONObject> l, Object id, String msg) {
		JSONObject o = find(l, "id", id);
		if (o == null) throw new Biz(1004, msg);
		return o;
	}

	private static JSONObject idName(JSONObject o) {
		JSONObject out = new JSONObject(new LinkedHashMap<>());
		out.put("id", o.get("id"));
		out.put("name", o.get("name"));
		return out;
	}

	private List<JSONObject> methodsOf(JSONObject target) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject m : methods) if (m.getLong("targetId").equals(target.getLong("id"))) l.add(m);
		return l;
	}

	private boolean isProductUse(Long methodId) {
		return find(methods, "id", methodId).getBooleanValue("productUse");
	}

	private long customerOfMethod(Long methodId) {
		return find(targets, "id", find(methods, "id", methodId).get("targetId")).getLongValue("customerId");
	}

	private JSONObject task(long customerId, long methodId, String ym) {
		for (JSONObject t : tasks)
			if (t.getLongValue("customerId") == customerId && t.getLongValue("methodId") == methodId && t.getString("ym").equals(ym)) return t;
		return null;
	}

	private JSONObject drugRecord(long customerId, long methodId, String ym) {
		for (JSONObject rec : drugRecords)
			if (rec.getLongValue("customerId") == customerId && rec.getLongValue("methodId") == methodId && rec.getString("ym").equals(ym)) return rec;
		return null;
	}

	private static JSONObject page(List<JSONObject> all, int page, int rows) {
		JSONObject out = new JSONObject(new LinkedHashMap<>());
		int from = Math.max(0, page) * Math.max(1, rows);
		out.put("rows", from >= all.size() ? new JSONArray() : new JSONArray(new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(1, rows))))));
		out.put("total", all.size());
		return out;
	}

	private static long millis(LocalDate d) {
		return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** A small RGB PNG (a checkerboard in two colours picked by n), written without java.awt. */
	static byte[] png(int w, int h, int n) {
		int[][] colours = {{46, 139, 87}, {70, 130, 180}, {218, 165, 32}, {205, 92, 92}, {123, 104, 238}, {72, 61, 139}};
		int[] a = colours[n % colours.length], b = {240, 240, 240};
		byte[] raw = new byte[h * (1 + w * 3)];
		int k = 0;
		for (int y = 0; y < h; y++) {
			raw[k++] = 0;
			for (int x = 0; x < w; x++) {
				int[] c = ((x / 20 + y / 20) & 1) == 0 ? a : b;
				raw[k++] = (byte) c[0];
				raw[k++] = (byte) c[1];
				raw[k++] = (byte) c[2];
			}
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.writeBytes(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2);
		chunk(out, "IHDR", ihdr.array());
		java.util.zip.Deflater def = new java.util.zip.Deflater();
		def.setInput(raw);
		def.finish();
		byte[] buf = new byte[raw.length + 64];
		byte[] z = java.util.Arrays.copyOf(buf, def.deflate(buf));
		chunk(out, "IDAT", z);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		crc.update(t);
		crc.update(data);
		out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
