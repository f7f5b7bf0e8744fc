/*
 * The endpoints of the server stand-in (StandInServer), which stands in for the company's OA server
 * that the app talks to and which can't be had here. One instance per request: it reads the form
 * fields, checks them against the state (Data), changes the state and builds data of the answer.
 * A refused request throws Refused (status "1", the reason in msg). Rules: ../shared/SERVER.md.
 */
package com.bm.shushi.server;

import com.bm.shushi.server.Data.*;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;

import javax.imageio.ImageIO;

class Endpoints {
	static class Refused extends RuntimeException {
		Refused(String msg) { super(msg); }
	}

	static class Result {
		String msg = "";
		Map<String, Object> data = new LinkedHashMap<>();
	}

	private static final String[][] SERVICES = {
			{ "/service/account.asmx/", "send_code register login set_password update_password get_userinfo update_userinfo upload_userimg get_user_project get_user_contract" },
			{ "/service/personal.asmx/", "get_service_info get_dictionary update_consult get_consult_list get_consult_list_my get_user_msg_list get_user_consult_msg_list get_img_num_list get_amount_list" },
			{ "/service/project.asmx/", "get_project_inst get_project_inst_ok get_inst_detail get_project_score exec_project_comment get_comment_list get_img_list update_img_num update_node_check get_node_sub update_show_img delete_img get_show_img_list get_show_img" },
			{ "/ashx/", "alipay.ashx alipay_weixin.ashx" }, { "/update/", "check" } };
	private static final Random RANDOM = new Random();

	private final Data d;
	private final Map<String, String> f;
	private final Result r = new Result();

	Endpoints(Data d, Map<String, String> form) {
		this.d = d;
		this.f = form;
	}

	static String name(String path) {
		for (String[] s : SERVICES)
			if (path.startsWith(s[0]) && Arrays.asList(s[1].split(" ")).contains(path.substring(s[0].length()))) return path.substring(s[0].length());
		return null;
	}

	static boolean known(String path) { return name(path) != null; }

	Result route(String path) {
		String name = name(path);
		if (name == null) throw new Refused("no such endpoint: " + path);
		switch (name) {
		case "send_code": sendCode(); break;
		case "register": register(); break;
		case "login": login(); break;
		case "set_password": setPassword(); break;
		case "update_password": updatePassword(); break;
		case "get_userinfo": userInfo(); break;
		case "update_userinfo": updateUserInfo(); break;
		case "upload_userimg": uploadUserImg(); break;
		case "get_user_project": bind(); break;
		case "get_user_contract": userContracts(); break;
		case "get_service_info": serviceInfo(); break;
		case "get_dictionary": all(d.dic(need("cateid")), x -> m("dicid", x.dicid, "dicname", x.dicname)); break;
		case "update_consult": updateConsult(); break;
		case "get_consult_list": consults(null); break;
		case "get_consult_list_my": consults(user()); break;
		case "get_user_msg_list": messages(); break;
		case "get_user_consult_msg_list": commentMessages(); break;
		case "get_img_num_list": collected(); break;
		case "get_amount_list": amounts(); break;
		case "get_project_inst": projects(); break;
		case "get_project_inst_ok": finishedCategories(); break;
		case "get_inst_detail": detail(); break;
		case "get_project_score": labels(); break;
		case "exec_project_comment": comment(); break;
		case "get_comment_list": commentList(); break;
		case "get_img_list": imageList(); break;
		case "update_img_num": mark(); break;
		case "update_node_check": check(); break;
		case "get_node_sub": nodeEvents(); break;
		case "update_show_img": updateShare(); break;
		case "delete_img": deleteImage(); break;
		case "get_show_img_list": shares(); break;
		case "get_show_img": share(); break;
		case "alipay.ashx": alipay(); break;
		case "alipay_weixin.ashx": weixin(); break;
		case "check": r.data.putAll(m("version", newest().version, "versionCode", newest().versionCode, "updateLog", newest().updateLog, "path", newest().path)); break;
		}
		return r;
	}

	// ---- helpers
	private String f(String k) { String v = f.get(k); return v == null ? "" : v.trim(); }
	private String need(String k) { if (f(k).isEmpty()) throw new Refused("缺少参数 " + k); return f(k); }
	private static boolean zero(String id) { return id == null || id.isEmpty() || "0".equals(id); }
	private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1] instanceof Integer ? String.valueOf(kv[i + 1]) : kv[i + 1]);
		return map;
	}

	private User user() { User u = d.user(f("userid")); if (u == null) throw new Refused("用户不存在"); return u; }
	private Contract contract() { Contract c = d.contract(f("contractid")); if (c == null) throw new Refused("合同不存在"); return c; }
	private Contract project() { Contract c = d.project(f("projectid")); if (c == null) throw new Refused("工程不存在"); return c; }
	private Category category(Contract c) { Category k = Data.category(c, f("dicid")); if (k == null) throw new Refused("分类不存在"); return k; }

	private Object[] node(String inodeid) { Object[] n = d.node(inodeid); if (n == null) throw new Refused("节点不存在"); return n; }

	private String mobile() {
		String mobile = need("mobile");
		if (!mobile.matches("1[34578]\\d{9}")) throw new Refused("手机号格式不正确");
		return mobile;
	}

	/** The whole list as one page. */
	private <T> void all(List<T> items, Function<T, Map<String, Object>> row) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (T t : items) list.add(row.apply(t));
		r.data.put("list", list);
		r.data.put("page", m("totalPage", 1, "totalNum", items.size(), "currentPage", 1));
	}

	/** The page that the page field {pageNum, pageSize} asks for; sets data.page, returns the page's items. */
	private <T> List<T> paged(List<T> items) {
		int num = 1, size = 10;
		try {
			JsonObject p = JsonParser.parseString(f("page")).getAsJsonObject();
			num = Math.max(1, Integer.parseInt(p.get("pageNum").getAsString()));
			size = Math.max(1, Integer.parseInt(p.get("pageSize").getAsString()));
		} catch (Exception e) {
			// no or bad page field: the first ten
		}
		int pages = Math.max(1, (items.size() + size - 1) / size);
		r.data.put("page", m("totalPage", pages, "totalNum", items.size(), "currentPage", num));
		return items.subList(Math.min(items.size(), (num - 1) * size), Math.min(items.size(), num * size));
	}

	private <T> void page(List<T> items, Function<T, Map<String, Object>> row) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (T t : paged(items)) list.add(row.apply(t));
		r.data.put("list", list);
	}

	/** Newest first: addtime, then the larger id. */
	private static <T> List<T> newest(List<T> items, Function<T, String> time, Function<T, String> id) {
		List<T> list = new ArrayList<>(items);
		list.sort(Comparator.comparing(time).thenComparing(t -> Long.parseLong(id.apply(t))).reversed());
		return list;
	}

	private Map<String, Object> userRow(User u, Contract c) {
		return m("userid", u.userid, "contractid", c == null ? "0" : c.contractid, "contractcode", c == null ? "" : c.contractcode,
				"projectid", c == null ? "0" : c.projectid, "explain", c == null ? "" : c.explain);
	}

	/** User rows of the contracts, or one row with empty contractcode when there are none. */
	private void contractRows(User u, List<Contract> cs) {
		List<Contract> rows = new ArrayList<>(cs);
		if (rows.isEmpty()) rows.add(null);
		all(rows, c -> userRow(u, c));
	}

	private User newUser(String mobile) {
		User u = new User();
		u.userid = d.newId();
		u.mobile = mobile;
		u.nickname = "用户" + mobile.substring(7);
		u.score = 10;
		d.users.add(u);
		Msg msg = new Msg();
		msg.id = d.newId();
		msg.userid = u.userid;
		msg.content = "欢迎注册,您获得了原始积分10分!";
		msg.addtime = now();
		d.messages.add(msg);
		return u;
	}

	private byte[] picture(String base64) {
		try {
			byte[] b = Base64.getMimeDecoder().decode(base64);
			if (b.length > 0) return b;
		} catch (IllegalArgumentException e) {
			// refused below
		}
		throw new Refused("图片数据无效");
	}

	private Image store(byte[] bytes, String dir, String userid) {
		Image i = new Image();
		i.imgid = d.newId();
		i.src = "/upload/" + dir + "/" + i.imgid + ".jpg";
		i.userid = userid;
		i.addtime = now();
		try {
			BufferedImage b = ImageIO.read(new ByteArrayInputStream(bytes));
			if (b != null) {
				i.width = String.valueOf(b.getWidth());
				i.height = String.valueOf(b.getHeight());
			}
		} catch (Exception e) {
			// kept, size unknown ("0")
		}
		d.uploads.put(i.src, bytes);
		return i;
	}

	// ---- account.asmx
	private void sendCode() {
		String mobile = mobile();
		if (!Arrays.asList("1", "2", "3").contains(f("type"))) throw new Refused("验证码类型错误");
		String code;
		do code = String.format("%06d", RANDOM.nextInt(1000000)); while (code.equals(d.codes.get(mobile)));
		d.codes.put(mobile, code);
		r.data.put("telcode", code);
		r.msg = "验证码已发送";
	}

	private void register() {
		String mobile = mobile();
		User u;
		if (zero(f("userid"))) {
			if (d.userByMobile(mobile) != null) throw new Refused("该手机号已注册");
			u = newUser(mobile);
			r.msg = "注册成功";
		} else {
			u = user();
			r.msg = "验证成功";
		}
		if (!f("regid").isEmpty()) u.regid = f("regid");
		List<Contract> cs = new ArrayList<>();
		for (Contract c : d.contracts) if (c.mobile.equals(mobile)) cs.add(c);
		contractRows(u, cs);
		r.data.put("userid", u.userid);
	}

	private void login() {
		String mobile = mobile(), password = f("password");
		User u = d.userByMobile(mobile);
		if (password.isEmpty()) {
			if (u == null) u = newUser(mobile);
		} else if (u == null) {
			throw new Refused("该手机号未注册");
		} else if (u.password.isEmpty() || !u.password.equalsIgnoreCase(password)) {
			throw new Refused("密码错误");
		}
		if (!f("regid").isEmpty()) u.regid = f("regid");
		contractRows(u, d.contractsOf(u));
		r.data.putAll(userRow(u, d.contract(u.contractid)));
		r.data.putAll(m("nickname", u.nickname, "score", u.score, "mobile", u.mobile));
		r.msg = "登录成功";
	}

	private void setPassword() {
		User u = user();
		u.password = need("password").toLowerCase();
		if (!f("nickname").isEmpty()) u.nickname = f("nickname");
		r.msg = "设置成功";
	}

	private void updatePassword() {
		User u = user();
		if (u.password.isEmpty() || !u.password.equalsIgnoreCase(f("old_password"))) throw new Refused("原密码错误");
		u.password = need("new_password").toLowerCase();
		r.msg = "密码修改成功";
	}

	private void userInfo() {
		User u = user();
		r.data.putAll(m("userid", u.userid, "mobile", u.mobile, "nickname", u.nickname, "sex", u.sex, "img", u.img, "score", u.score,
				"sysmsg", d.unreadMessages(u), "commsg", d.unreadComments(u), "fukuanmsg", d.unpaid(u), "contractid", u.contractid));
	}

	private void updateUserInfo() {
		User u = user();
		if (f("nickname").isEmpty() && f("sex").isEmpty()) throw new Refused("没有要修改的内容");
		if (!f("sex").isEmpty() && !f("sex").matches("[01]")) throw new Refused("性别错误");
		if (!f("nickname").isEmpty()) u.nickname = f("nickname");
		if (!f("sex").isEmpty()) u.sex = f("sex");
		r.data.putAll(m("nickname", u.nickname, "sex", u.sex));
		r.msg = "修改成功";
	}

	private void uploadUserImg() {
		User u = user();
		u.img = store(picture(need("img")), "user", u.userid).src;
		r.data.put("img", u.img);
		r.msg = "头像上传成功";
	}

	private void bind() {
		User u = user();
		Contract c = contract();
		u.contractid = c.contractid;
		if (!u.contracts.contains(c.contractid)) u.contracts.add(c.contractid);
		r.data.putAll(userRow(u, c));
		r.msg = "绑定成功";
	}

	private void userContracts() {
		User u = user();
		if (d.contractsOf(u).isEmpty()) throw new Refused("您还没有合同");
		contractRows(u, d.contractsOf(u));
	}

	// ---- personal.asmx
	private void serviceInfo() {
		Contract c = contract();
		r.data.putAll(m("username", c.seller, "mobile", c.sellermobile, "mobile1", c.mobile1, "mobile2", c.mobile2, "contractcode", c.contractcode, "explain", c.explain));
	}

	private Dic dic(String cateid, String dicid) {
		for (Dic x : d.dic(cateid)) if (x.dicid.equals(dicid)) return x;
		return null;
	}

	private void updateConsult() {
		User u = user();
		Dic type = dic("1025", f("dicid"));
		if (type == null) throw new Refused("请选择类型");
		if (f("content").isEmpty()) throw new Refused("内容不能为空");
		if (type.dicname.contains("投诉") && !f("mail").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refused("请填写正确的邮箱");
		Consult c = null;
		if (zero(f("cid"))) {
			c = new Consult();
			c.cid = d.newId();
			c.userid = u.userid;
			d.consults.add(c);
		} else {
			for (Consult x : d.consults) if (x.cid.equals(f("cid")) && x.userid.equals(u.userid)) c = x;
			if (c == null) throw new Refused("咨询不存在");
		}
		c.dicid = type.dicid;
		c.mail = f("mail");
		c.content = f("content");
		c.addtime = now();
		c.ishide = "1";
		c.replycontent = "";
		c.replytime = "";
		r.data.putAll(m("cid", c.cid, "ishide", c.ishide));
		r.msg = "提交成功,请等待审核";
	}

	private void consults(User mine) {
		List<Consult> list = new ArrayList<>();
		for (Consult c : d.consults) if (mine == null ? "0".equals(c.ishide) : c.userid.equals(mine.userid)) list.add(c);
		page(newest(list, c -> c.addtime, c -> c.cid), c -> {
			User u = d.user(c.userid);
			Dic t = dic("1025", c.dicid);
			return m("cid", c.cid, "userid", c.userid, "nickname", u == null ? "" : u.nickname, "img", u == null ? "" : u.img,
					"dicid", c.dicid, "dicname", t == null ? "" : t.dicname, "content", c.content, "addtime", c.addtime, "ishide", c.ishide,
					"replycontent", c.replycontent, "replytime", c.replytime);
		});
	}

	private void messages() {
		User u = user();
		List<Msg> list = new ArrayList<>();
		for (Msg x : d.messages) if (x.userid.equals(u.userid)) list.add(x);
		List<Msg> shown = paged(newest(list, x -> x.addtime, x -> x.id));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Msg x : shown) {
			rows.add(m("id", x.id, "dataid", x.dataid, "content", x.content, "ishide", x.ishide, "addtime", x.addtime));
			x.ishide = "0";
		}
		r.data.put("list", rows);
	}

	private List<Map<String, Object>> pictures(List<Image> images) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Image i : images) list.add(m("imgid", i.imgid, "imgsrc", i.src, "width", i.width, "height", i.height));
		return list;
	}

	private void commentMessages() {
		User u = user();
		List<Comment> list = new ArrayList<>();
		for (Comment c : d.comments) if (d.concerns(c, u)) list.add(c);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Comment c : paged(newest(list, c -> c.addtime, c -> c.cid))) {
			User by = d.user(c.userid);
			Category k = Data.category(d.project(c.projectid), c.dicid);
			Object[] n = zero(c.inodeid) ? null : d.node(c.inodeid);
			Map<String, Object> row = m("id", c.cid, "cid", c.cid, "showid", c.showid, "projectid", c.projectid, "dicid", c.dicid,
					"userid", c.userid, "addtime", c.addtime, "comment", c.comment, "img", by == null ? "" : by.img,
					"ishide", c.readby.contains(u.userid) ? "0" : "1", "nickname", by == null ? "" : by.nickname,
					"dicname", k == null ? "" : k.dicname, "inodeid", c.inodeid, "nodename", n == null ? "" : ((Node) n[2]).nodename);
			row.put("imglist", pictures(d.imagesOf(c.showid, c.inodeid)));
			rows.add(row);
			if (!c.readby.contains(u.userid)) c.readby.add(u.userid);
		}
		r.data.put("list", rows);
	}

	private String dicname(Image i) {
		Category k = Data.category(d.project(i.projectid), i.dicid);
		return k == null ? "" : k.dicname;
	}

	private void collected() {
		User u = user();
		String type = f("type").isEmpty() ? "1" : f("type");
		List<Mark> list = new ArrayList<>();
		for (Mark x : d.marks) if (x.userid.equals(u.userid) && x.type.equals(type)) list.add(x);
		page(newest(list, x -> x.addtime, x -> x.imgid), x -> {
			Image i = d.image(x.imgid);
			User by = d.user(i.userid);
			return m("id", i.imgid, "imgid", i.imgid, "userid", i.userid, "nickname", by == null ? "" : by.nickname, "img", by == null ? "" : by.img,
					"dicid", i.dicid, "dicname", dicname(i), "addtime", i.addtime, "imgsrc", i.src, "width", i.width, "height", i.height);
		});
	}

	private void amounts() {
		Contract c = contract();
		String state = f("state");
		if (!state.matches("[012]")) throw new Refused("状态错误");
		List<Map<String, Object>> groups = new ArrayList<>();
		for (Category k : c.categories) {
			List<Map<String, Object>> nodes = new ArrayList<>();
			for (Node n : k.nodes) {
				List<Item> items = new ArrayList<>();
				for (Item i : n.moneylist) if ("2".equals(state) || i.state.equals(state)) items.add(i);
				if (!items.isEmpty()) nodes.add(m("inodeid", n.inodeid, "nodename", n.nodename, "amountlist", items));
			}
			if (!nodes.isEmpty()) groups.add(m("dicid", k.dicid, "dicname", k.dicname, "nodelist", nodes));
		}
		all(groups, g -> g);
	}

	// ---- project.asmx
	private void projects() {
		User u = d.user(f("userid"));
		r.data.put("newmsg", u == null ? "0" : String.valueOf(d.unreadMessages(u) + d.unreadComments(u)));
		List<Category> ks = zero(f("contractid")) ? new ArrayList<>() : contract().categories;
		all(ks, k -> m("dicid", k.dicid, "dicname", k.dicname, "icon", k.icon, "progress", Data.progress(k)));
	}

	private void finishedCategories() {
		List<Category> done = new ArrayList<>();
		for (Category k : contract().categories) if ("1".equals(Data.progress(k))) done.add(k);
		all(done, k -> m("dicid", k.dicid, "dicname", k.dicname, "icon", k.icon));
	}

	private void detail() {
		Contract c = contract();
		Category k = category(c);
		all(k.nodes, n -> m("inodeid", n.inodeid, "nodename", n.nodename, "status", n.status, "explain", n.explain, "moneylist", n.moneylist,
				"checkimg", n.checkimg, "imgcount", d.imagesOf("0", n.inodeid).size(), "comcount", d.commentCount("0", n.inodeid),
				"subcount", n.events.size(), "ischeck", n.ischeck, "standard", n.standard, "sumscore", d.sumScore(c.projectid, k.dicid, n.inodeid)));
	}

	private void labels() {
		Contract c = project();
		Category k = category(c);
		String inodeid = zero(f("inodeid")) ? "0" : f("inodeid");
		if (!"0".equals(inodeid) && node(inodeid)[1] != k) throw new Refused("节点不存在");
		all(d.dic("0".equals(inodeid) ? "1030" : "1031"), x -> m("dicid", x.dicid, "dicname", x.dicname, "score", d.labelScore(c.projectid, k.dicid, inodeid, x.dicid)));
		if ("0".equals(inodeid)) {
			String text = "";
			for (Comment x : newest(d.comments, x -> x.addtime, x -> x.cid))
				if (x.projectid.equals(c.projectid) && x.dicid.equals(k.dicid) && "0".equals(x.showid) && "0".equals(x.inodeid)) { text = x.comment; break; }
			r.data.put("comment", text);
		}
	}

	private void comment() {
		User u = user();
		String text = f("comment"), showid = "0", inodeid = zero(f("inodeid")) ? "0" : f("inodeid");
		Map<String, Integer> stars = new LinkedHashMap<>();
		if (!f("diclist").isEmpty()) {
			for (JsonElement e : JsonParser.parseString(f("diclist")).getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				int s;
				try { s = Integer.parseInt(o.get("score").getAsString()); } catch (Exception x) { s = 0; }
				if (s < 1 || s > 5) throw new Refused("评分应为1到5分");
				stars.put(o.get("dicid").getAsString(), s);
			}
		}
		Contract c;
		Category k;
		if ("1".equals(f("isbind")) && !zero(f("showid"))) {
			Share s = d.share(f("showid"));
			if (s == null) throw new Refused("晒图不存在");
			if (!stars.isEmpty()) throw new Refused("晒图不能评分");
			c = d.project(s.projectid);
			k = Data.category(c, s.dicid);
			showid = s.showid;
		} else {
			c = project();
			k = category(c);
		}
		if (text.isEmpty() && stars.isEmpty()) throw new Refused("内容不能为空");
		if (!stars.isEmpty()) {
			List<Dic> need = d.dic("0".equals(inodeid) ? "1030" : "1031");
			if (stars.size() != need.size()) throw new Refused("请对每一项进行评价");
			for (Dic x : need) if (!stars.containsKey(x.dicid)) throw new Refused("请对每一项进行评价");
			if (!"0".equals(inodeid)) {
				Object[] n = node(inodeid);
				if (n[1] != k) throw new Refused("节点不存在");
				if (!"1".equals(((Node) n[2]).ischeck)) throw new Refused("节点未验收,不能点评");
			} else {
				for (int i = 0; i < k.nodes.size() - 1; i++) if (!"1".equals(k.nodes.get(i).ischeck)) throw new Refused("还有节点未验收,不能点评");
				k.nodes.get(k.nodes.size() - 1).status = "2"; // the evaluation step is done
			}
			final String node = inodeid;
			d.ratings.removeIf(x -> x.userid.equals(u.userid) && x.projectid.equals(c.projectid) && x.dicid.equals(k.dicid) && x.inodeid.equals(node));
			for (Map.Entry<String, Integer> e : stars.entrySet()) {
				Rating x = new Rating();
				x.userid = u.userid;
				x.projectid = c.projectid;
				x.dicid = k.dicid;
				x.inodeid = inodeid;
				x.labelid = e.getKey();
				x.score = e.getValue();
				d.ratings.add(x);
			}
		} else if (!"0".equals(inodeid) && node(inodeid)[1] != k) {
			throw new Refused("节点不存在");
		}
		if (!text.isEmpty()) {
			Comment x = new Comment();
			x.cid = d.newId();
			x.userid = u.userid;
			x.projectid = c.projectid;
			x.dicid = k.dicid;
			x.showid = showid;
			x.inodeid = "0".equals(showid) ? inodeid : "0";
			x.comment = text;
			x.addtime = now();
			d.comments.add(x);
			r.data.put("cid", x.cid);
		}
		int plus = stars.isEmpty() ? 5 : 10;
		u.score += plus;
		r.data.putAll(m("comment", text, "score", u.score));
		r.msg = (stars.isEmpty() ? "评论成功,+" : "点评成功,+") + plus + "分";
	}

	private Map<String, Object> commentRow(Comment c) {
		User by = d.user(c.userid);
		return m("cid", c.cid, "userid", c.userid, "nickname", by == null ? "" : by.nickname, "img", by == null ? "" : by.img, "addtime", c.addtime, "comment", c.comment);
	}

	private void commentList() {
		List<Comment> list = new ArrayList<>();
		boolean share = "1".equals(f("isbind")) && !zero(f("showid"));
		String inodeid = zero(f("inodeid")) ? "0" : f("inodeid");
		for (Comment c : d.comments)
			if (share ? c.showid.equals(f("showid")) : "0".equals(c.showid) && c.inodeid.equals(inodeid) && c.projectid.equals(f("projectid")) && c.dicid.equals(f("dicid"))) list.add(c);
		page(newest(list, c -> c.addtime, c -> c.cid), this::commentRow);
	}

	private Map<String, Object> imageRow(Image i, String userid) {
		return m("imgid", i.imgid, "imgsrc", i.src, "width", i.width, "height", i.height,
				"collect", d.marks(i.imgid, "1"), "praise", d.marks(i.imgid, "0"),
				"iscollect", d.mark(i.imgid, userid, "1") == null ? "0" : "1", "ispraise", d.mark(i.imgid, userid, "0") == null ? "0" : "1");
	}

	private void imageList() {
		List<Image> list = new ArrayList<>();
		if ("1".equals(f("isbind")) && !zero(f("showid"))) list = d.imagesOf(f("showid"), "0");
		else if (!zero(f("inodeid"))) list = d.imagesOf("0", f("inodeid"));
		else for (Image i : d.images) if ("0".equals(i.showid) && i.projectid.equals(f("projectid")) && i.dicid.equals(f("dicid"))) list.add(i);
		all(list, i -> imageRow(i, f("userid")));
	}

	private void mark() {
		Image i = d.image(f("imgid"));
		if (i == null) throw new Refused("图片不存在");
		User u = user();
		String type = f("type"), what = "1".equals(type) ? "收藏" : "点赞";
		if (!type.matches("[01]") || !f("isnum").matches("[01]")) throw new Refused("参数错误");
		Mark x = d.mark(i.imgid, u.userid, type);
		if ("1".equals(f("isnum"))) {
			if (x != null) throw new Refused("您已" + what + "过了");
			x = new Mark();
			x.imgid = i.imgid;
			x.userid = u.userid;
			x.type = type;
			x.addtime = now();
			d.marks.add(x);
			u.score += 2;
			r.msg = what + "成功,+2分!";
		} else {
			if (x == null) throw new Refused("您还没有" + what);
			d.marks.remove(x);
			u.score = Math.max(0, u.score - 2);
			r.msg = "取消" + what + ",-2分!";
		}
		r.data.putAll(imageRow(i, u.userid));
		r.data.put("score", String.valueOf(u.score));
	}

	private void check() {
		Node n = (Node) node(need("inodeid"))[2];
		if (!"2".equals(n.status)) throw new Refused("节点尚未完成,不能验收");
		r.msg = "1".equals(n.ischeck) ? "该节点已验收" : "验收成功";
		n.ischeck = "1";
		r.data.putAll(m("inodeid", n.inodeid, "ischeck", n.ischeck));
	}

	private void nodeEvents() {
		Node n = (Node) node(need("inodeid"))[2];
		if (!f("type").matches("[12]")) throw new Refused("类型错误");
		all("1".equals(f("type")) ? n.events : n.moneylist, i -> m("subid", i.subid, "subcode", i.subcode, "explain", i.explain, "okdate", i.okdate, "amount", i.amount, "state", i.state));
	}

	private void updateShare() {
		User u = user();
		Contract c = project();
		Category k = category(c);
		List<byte[]> pics = new ArrayList<>();
		if (!f("imglist").isEmpty())
			for (JsonElement e : JsonParser.parseString(f("imglist")).getAsJsonArray()) {
				JsonElement data = e.getAsJsonObject().get("imgdata");
				pics.add(picture(data == null || data.isJsonNull() ? "" : data.getAsString()));
			}
		Share s;
		if (zero(f("showid"))) {
			if (pics.isEmpty()) throw new Refused("请选择图片");
			s = new Share();
			s.showid = d.newId();
			s.userid = u.userid;
			s.projectid = c.projectid;
			s.addtime = now();
			s.isbind = f("isbind").isEmpty() ? "1" : f("isbind");
			d.shares.add(s);
			u.score += 10;
			r.msg = "晒图成功,+10分";
		} else {
			s = d.share(f("showid"));
			if (s == null) throw new Refused("晒图不存在");
			if (!s.userid.equals(u.userid)) throw new Refused("只能修改自己的晒图");
			r.msg = "修改成功";
		}
		s.dicid = k.dicid;
		s.title = f("title");
		s.content = f("content");
		for (Image i : d.imagesOf(s.showid, "0")) i.dicid = k.dicid;
		for (byte[] b : pics) {
			Image i = store(b, "show", u.userid);
			i.showid = s.showid;
			i.projectid = c.projectid;
			i.dicid = k.dicid;
			d.images.add(i);
		}
		r.data.put("showid", s.showid);
		r.data.put("imglist", pictures(d.imagesOf(s.showid, "0")));
		r.data.put("score", String.valueOf(u.score));
	}

	private void deleteImage() {
		Image i = d.image(need("imgid"));
		if (i == null) throw new Refused("图片不存在");
		if ("0".equals(i.showid)) throw new Refused("施工图片不能删除");
		d.images.remove(i);
		d.marks.removeIf(x -> x.imgid.equals(i.imgid));
		d.uploads.remove(i.src);
		r.msg = "删除成功";
	}

	private void shares() {
		Contract c = project();
		User mine = "1".equals(f("type")) ? user() : null;
		List<Share> list = new ArrayList<>();
		for (Share s : d.shares) if (s.projectid.equals(c.projectid) && (mine == null || s.userid.equals(mine.userid))) list.add(s);
		page(newest(list, s -> s.addtime, s -> s.showid), s -> {
			User by = d.user(s.userid);
			List<Image> pics = d.imagesOf(s.showid, "0");
			Category k = Data.category(c, s.dicid);
			return m("showid", s.showid, "title", s.title, "addtime", s.addtime, "nickname", by == null ? "" : by.nickname, "img", by == null ? "" : by.img,
					"imgsrc", pics.isEmpty() ? "" : pics.get(0).src, "comcount", d.commentCount(s.showid, "0"), "dicid", s.dicid, "dicname", k == null ? "" : k.dicname);
		});
	}

	private void share() {
		Share s = d.share(need("showid"));
		if (s == null) throw new Refused("晒图不存在");
		User by = d.user(s.userid);
		Category k = Data.category(d.project(s.projectid), s.dicid);
		r.data.putAll(m("showid", s.showid, "dicid", s.dicid, "dicname", k == null ? "" : k.dicname, "userid", s.userid, "img", by == null ? "" : by.img,
				"nickname", by == null ? "" : by.nickname, "addtime", s.addtime, "title", s.title, "content", s.content));
		List<Map<String, Object>> imgs = new ArrayList<>(), coms = new ArrayList<>();
		for (Image i : d.imagesOf(s.showid, "0")) imgs.add(imageRow(i, f("userid")));
		for (Comment c : newest(d.comments, c -> c.addtime, c -> c.cid)) if (c.showid.equals(s.showid)) coms.add(commentRow(c));
		r.data.put("imglist", imgs);
		r.data.put("comlist", coms);
	}

	// ---- billing (/ashx) and the update check
	/** Contract, category, node and payment item of a subid (or subcode), or null. */
	private Object[] item(String id) {
		for (Contract c : d.contracts) for (Category k : c.categories) for (Node n : k.nodes) for (Item i : n.moneylist)
			if (!id.isEmpty() && (id.equals(i.subid) || id.equals(i.subcode))) return new Object[] { c, k, n, i };
		return null;
	}

	private void alipay() {
		Object[] x = item(f("subid"));
		if (x == null) throw new Refused("款项不存在");
		Category k = (Category) x[1];
		Node n = (Node) x[2];
		Item i = (Item) x[3];
		if ("1".equals(i.state)) throw new Refused("该款项已支付");
		try {
			if (!f("amount").isEmpty() && new java.math.BigDecimal(f("amount")).compareTo(new java.math.BigDecimal(i.amount)) != 0) throw new Refused("金额不符");
		} catch (NumberFormatException e) {
			throw new Refused("金额不符");
		}
		Map<String, String> b = d.billing;
		String order = "partner=\"" + b.get("partner") + "\"&seller_id=\"" + b.get("seller") + "\"&out_trade_no=\"" + i.subcode
				+ "\"&subject=\"" + k.dicname + n.nodename + "\"&body=\"" + (i.explain.isEmpty() ? n.nodename : i.explain) + "\"&total_fee=\"" + i.amount
				+ "\"&notify_url=\"" + b.get("notify_url") + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		r.data.putAll(m("sign", order, "subid", i.subid, "amount", i.amount));
	}

	private void weixin() {
		Object[] x = item(f("subid"));
		Item i = x == null ? null : (Item) x[3];
		if (i == null || "1".equals(i.state)) {
			r.msg = i == null ? "款项不存在" : "该款项已支付";
			r.data.putAll(m("return_code", "SUCCESS", "return_msg", "OK", "result_code", "FAIL", "err_code", i == null ? "ORDERNOTEXIST" : "ORDERPAID", "err_code_des", r.msg));
			return;
		}
		Map<String, String> b = d.billing;
		TreeMap<String, String> fields = new TreeMap<>();
		fields.put("return_code", "SUCCESS");
		fields.put("return_msg", "OK");
		fields.put("result_code", "SUCCESS");
		fields.put("appid", b.get("appid"));
		fields.put("mch_id", b.get("mch_id"));
		fields.put("nonce_str", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
		fields.put("prepay_id", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + i.subid);
		fields.put("trade_type", "APP");
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) text.append(e.getKey()).append('=').append(e.getValue()).append('&');
		fields.put("sign", md5(text + "key=" + b.get("key")).toUpperCase());
		r.data.putAll(fields);
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Version newest() {
		Version v = null;
		for (Version x : d.versions) if (v == null || Integer.parseInt(x.versionCode) > Integer.parseInt(v.versionCode)) v = x;
		if (v == null) throw new Refused("没有版本信息");
		return v;
	}
}
