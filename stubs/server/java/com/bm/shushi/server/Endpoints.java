/*
 * The endpoints of the server stand-in (StandInServer), which stands in for the company's OA server
 * that the app talks to and which can't be had here. One instance per request: each endpoint is the
 * method named like its path; it reads the form fields, checks them against the state (Data),
 * changes it and fills the answer's data. A refusal throws Refused (status "1", reason in msg).
 * Rules: ../shared/SERVER.md.
 */
package com.bm.shushi.server;

import com.bm.shushi.server.Data.*;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;

import javax.imageio.ImageIO;

class Endpoints {
	static class Refused extends RuntimeException {
		Refused(String msg) { super(msg); }
	}

	private static final String[][] SERVICES = {
			{ "/service/account.asmx/", "send_code register login set_password update_password get_userinfo update_userinfo upload_userimg get_user_project get_user_contract" },
			{ "/service/personal.asmx/", "get_service_info get_dictionary update_consult get_consult_list get_consult_list_my get_user_msg_list get_user_consult_msg_list get_img_num_list get_amount_list" },
			{ "/service/project.asmx/", "get_project_inst get_project_inst_ok get_inst_detail get_project_score exec_project_comment get_comment_list get_img_list update_img_num update_node_check get_node_sub update_show_img delete_img get_show_img_list get_show_img" },
			{ "/ashx/", "alipay.ashx alipay_weixin.ashx" }, { "/update/", "check" } };
	private static final Random RANDOM = new Random();

	private final Data d;
	private final Map<String, String> f;
	String msg = "";
	final Map<String, Object> data = new LinkedHashMap<>();

	Endpoints(Data d, Map<String, String> form) {
		this.d = d;
		this.f = form;
	}

	/** The endpoint's name (its method), or null for a path the server does not have. */
	static String name(String path) {
		for (String[] s : SERVICES) {
			String rest = path.startsWith(s[0]) ? path.substring(s[0].length()) : "";
			if (Arrays.asList(s[1].split(" ")).contains(rest)) return rest.replace(".ashx", "");
		}
		return null;
	}

	Endpoints run(String path) {
		String name = name(path);
		if (name == null) throw new Refused("no such endpoint: " + path);
		try {
			Endpoints.class.getDeclaredMethod(name).invoke(this);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	// ---- helpers
	private String f(String k) { String v = f.get(k); return v == null ? "" : v.trim(); }
	private String need(String k) { if (f(k).isEmpty()) throw new Refused("缺少参数 " + k); return f(k); }
	private static boolean zero(String id) { return id == null || id.isEmpty() || "0".equals(id); }
	private String id(String k) { return zero(f(k)) ? "0" : f(k); }
	private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

	/** A row: keys and values in turn; numbers become strings, null becomes "". */
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1] instanceof Integer ? String.valueOf(kv[i + 1]) : kv[i + 1]);
		return map;
	}

	private String nick(String userid) { User u = d.user(userid); return u == null ? "" : u.nickname; }
	private String face(String userid) { User u = d.user(userid); return u == null ? "" : u.img; }
	private User user() { User u = d.user(f("userid")); if (u == null) throw new Refused("用户不存在"); return u; }
	private Contract contract() { Contract c = d.contract(f("contractid")); if (c == null) throw new Refused("合同不存在"); return c; }
	private Contract project() { Contract c = d.project(f("projectid")); if (c == null) throw new Refused("工程不存在"); return c; }
	private Category category(Contract c) { Category k = Data.category(c, f("dicid")); if (k == null) throw new Refused("分类不存在"); return k; }
	private String dicname(String projectid, String dicid) { Category k = Data.category(d.project(projectid), dicid); return k == null ? "" : k.dicname; }

	/** The node of inodeid in category k. */
	private Node node(String inodeid, Category k) {
		Object[] n = d.node(inodeid);
		if (n == null || n[1] != k) throw new Refused("节点不存在");
		return (Node) n[2];
	}

	private String mobile() {
		if (!need("mobile").matches("1[34578]\\d{9}")) throw new Refused("手机号格式不正确");
		return f("mobile");
	}

	private Dic dic(String cateid, String dicid) {
		for (Dic x : d.dic(cateid)) if (x.dicid.equals(dicid)) return x;
		return null;
	}

	/** The whole list as one page. */
	private <T> void all(List<T> items, Function<T, Map<String, Object>> row) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (T t : items) list.add(row.apply(t));
		data.put("list", list);
		data.put("page", m("totalPage", 1, "totalNum", items.size(), "currentPage", 1));
	}

	/** The page that the page field {pageNum, pageSize} asks for (default 1, 10); sets data.page. */
	private <T> List<T> paged(List<T> items) {
		int num = 1, size = 10;
		try {
			JsonObject p = JsonParser.parseString(f("page")).getAsJsonObject();
			num = Math.max(1, Integer.parseInt(p.get("pageNum").getAsString()));
			size = Math.max(1, Integer.parseInt(p.get("pageSize").getAsString()));
		} catch (Exception e) {
			// no or bad page field: the defaults
		}
		data.put("page", m("totalPage", Math.max(1, (items.size() + size - 1) / size), "totalNum", items.size(), "currentPage", num));
		return items.subList(Math.min(items.size(), (num - 1) * size), Math.min(items.size(), num * size));
	}

	private <T> void page(List<T> items, Function<T, Map<String, Object>> row) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (T t : paged(items)) list.add(row.apply(t));
		data.put("list", list);
	}

	/** Newest first: addtime, then the larger id. */
	private static <T> List<T> newest(List<T> items, Function<T, String> time, Function<T, String> id) {
		List<T> list = new ArrayList<>(items);
		list.sort(Comparator.comparing(time).thenComparing(t -> Long.parseLong(id.apply(t))).reversed());
		return list;
	}

	private Map<String, Object> userRow(User u, Contract c) {
		return c == null ? m("userid", u.userid, "contractid", "0", "contractcode", "", "projectid", "0", "explain", "")
				: m("userid", u.userid, "contractid", c.contractid, "contractcode", c.contractcode, "projectid", c.projectid, "explain", c.explain);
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
		return u;
	}

	/** The bytes of a Base64 picture as the app sends it. */
	private static byte[] bytes(String base64) {
		try {
			byte[] b = Base64.getMimeDecoder().decode(base64);
			if (b.length > 0) return b;
		} catch (IllegalArgumentException e) {
			// refused below
		}
		throw new Refused("图片数据无效");
	}

	/** A picture stored under /upload/dir/ and served from there. */
	private Image store(byte[] bytes, String dir, String userid) {
		Image i = new Image();
		i.imgid = d.newId();
		i.src = "/upload/" + dir + "/" + i.imgid + ".jpg";
		i.userid = userid;
		i.addtime = now();
		try {
			BufferedImage b = ImageIO.read(new ByteArrayInputStream(bytes));
			i.width = String.valueOf(b.getWidth());
			i.height = String.valueOf(b.getHeight());
		} catch (Exception e) {
			// kept, size unknown ("0")
		}
		d.uploads.put(i.src, bytes);
		return i;
	}

	// ---- account.asmx
	void send_code() {
		String mobile = mobile();
		if (!f("type").matches("[123]")) throw new Refused("验证码类型错误");
		String code;
		do code = String.format("%06d", RANDOM.nextInt(1000000)); while (code.equals(d.codes.get(mobile)));
		d.codes.put(mobile, code);
		data.put("telcode", code);
		msg = "验证码已发送";
	}

	void register() {
		String mobile = mobile();
		User u;
		if (zero(f("userid"))) {
			if (d.userByMobile(mobile) != null) throw new Refused("该手机号已注册");
			u = newUser(mobile);
			msg = "注册成功";
		} else {
			u = user();
			msg = "验证成功";
		}
		if (!f("regid").isEmpty()) u.regid = f("regid");
		contractRows(u, Data.where(d.contracts, c -> c.mobile.equals(mobile)));
		data.put("userid", u.userid);
	}

	void login() {
		String mobile = mobile(), password = f("password");
		User u = d.userByMobile(mobile);
		if (password.isEmpty()) {
			if (u == null) u = newUser(mobile); // after an SMS code
		} else if (u == null) {
			throw new Refused("该手机号未注册");
		} else if (u.password.isEmpty() || !u.password.equalsIgnoreCase(password)) {
			throw new Refused("密码错误");
		}
		if (!f("regid").isEmpty()) u.regid = f("regid");
		contractRows(u, d.contractsOf(u));
		data.putAll(userRow(u, d.contract(u.contractid)));
		data.putAll(m("nickname", u.nickname, "score", u.score, "mobile", u.mobile));
		msg = "登录成功";
	}

	void set_password() {
		User u = user();
		u.password = need("password").toLowerCase();
		if (!f("nickname").isEmpty()) u.nickname = f("nickname");
		msg = "设置成功";
	}

	void update_password() {
		User u = user();
		if (u.password.isEmpty() || !u.password.equalsIgnoreCase(f("old_password"))) throw new Refused("原密码错误");
		u.password = need("new_password").toLowerCase();
		msg = "密码修改成功";
	}

	void get_userinfo() {
		User u = user();
		data.putAll(m("userid", u.userid, "mobile", u.mobile, "nickname", u.nickname, "sex", u.sex, "img", u.img, "score", u.score,
				"sysmsg", d.unreadMessages(u), "commsg", d.unreadComments(u), "fukuanmsg", d.unpaid(u), "contractid", u.contractid));
	}

	void update_userinfo() {
		User u = user();
		if (f("nickname").isEmpty() && f("sex").isEmpty()) throw new Refused("没有要修改的内容");
		if (!f("sex").matches("[01]?")) throw new Refused("性别错误");
		if (!f("nickname").isEmpty()) u.nickname = f("nickname");
		if (!f("sex").isEmpty()) u.sex = f("sex");
		data.putAll(m("nickname", u.nickname, "sex", u.sex));
		msg = "修改成功";
	}

	void upload_userimg() {
		User u = user();
		u.img = store(bytes(need("img")), "user", u.userid).src;
		data.put("img", u.img);
		msg = "头像上传成功";
	}

	void get_user_project() {
		User u = user();
		Contract c = contract();
		u.contractid = c.contractid;
		if (!u.contracts.contains(c.contractid)) u.contracts.add(c.contractid);
		data.putAll(userRow(u, c));
		msg = "绑定成功";
	}

	void get_user_contract() {
		User u = user();
		if (d.contractsOf(u).isEmpty()) throw new Refused("您还没有合同");
		contractRows(u, d.contractsOf(u));
	}

	// ---- personal.asmx
	void get_service_info() {
		Contract c = contract();
		data.putAll(m("username", c.seller, "mobile", c.sellermobile, "mobile1", c.mobile1, "mobile2", c.mobile2, "contractcode", c.contractcode, "explain", c.explain));
	}

	void get_dictionary() {
		all(d.dic(need("cateid")), x -> m("dicid", x.dicid, "dicname", x.dicname));
	}

	void update_consult() {
		User u = user();
		Dic type = dic("1025", f("dicid"));
		if (type == null) throw new Refused("请选择类型");
		if (f("content").isEmpty()) throw new Refused("内容不能为空");
		if (type.dicname.contains("投诉") && !f("mail").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refused("请填写正确的邮箱");
		Consult c = new Consult(); // under review (ishide "1") until the company approves it
		c.cid = d.newId();
		c.userid = u.userid;
		c.dicid = type.dicid;
		c.mail = f("mail");
		c.content = f("content");
		c.addtime = now();
		d.consults.add(c);
		data.putAll(m("cid", c.cid, "ishide", c.ishide));
		msg = "提交成功,请等待审核";
	}

	private void consults(User mine) {
		page(newest(Data.where(d.consults, c -> mine == null ? "0".equals(c.ishide) : c.userid.equals(mine.userid)), c -> c.addtime, c -> c.cid), c -> m("cid", c.cid, "userid", c.userid, "nickname", nick(c.userid), "img", face(c.userid),
				"dicid", c.dicid, "dicname", dic("1025", c.dicid) == null ? "" : dic("1025", c.dicid).dicname, "content", c.content, "addtime", c.addtime,
				"ishide", c.ishide, "replycontent", c.replycontent, "replytime", c.replytime));
	}

	void get_consult_list() { consults(null); }

	void get_consult_list_my() { consults(user()); }

	void get_user_msg_list() {
		User u = user();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Msg x : paged(newest(Data.where(d.messages, x -> x.userid.equals(u.userid)), x -> x.addtime, x -> x.id))) {
			rows.add(m("id", x.id, "dataid", x.dataid, "content", x.content, "ishide", x.ishide, "addtime", x.addtime));
			x.ishide = "0"; // read now
		}
		data.put("list", rows);
	}

	private List<Map<String, Object>> pictures(List<Image> images) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Image i : images) list.add(m("imgid", i.imgid, "imgsrc", i.src, "width", i.width, "height", i.height));
		return list;
	}

	void get_user_consult_msg_list() {
		User u = user();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Comment c : paged(newest(Data.where(d.comments, c -> d.concerns(c, u)), c -> c.addtime, c -> c.cid))) {
			Object[] n = zero(c.inodeid) ? null : d.node(c.inodeid);
			Map<String, Object> row = m("id", c.cid, "cid", c.cid, "showid", c.showid, "projectid", c.projectid, "dicid", c.dicid,
					"userid", c.userid, "addtime", c.addtime, "comment", c.comment, "img", face(c.userid), "nickname", nick(c.userid),
					"ishide", c.readby.contains(u.userid) ? "0" : "1", "dicname", dicname(c.projectid, c.dicid), "inodeid", c.inodeid,
					"nodename", n == null ? "" : ((Node) n[2]).nodename);
			row.put("imglist", pictures(d.imagesOf(c.showid, c.inodeid)));
			rows.add(row);
			if (!c.readby.contains(u.userid)) c.readby.add(u.userid);
		}
		data.put("list", rows);
	}

	void get_img_num_list() {
		User u = user();
		String type = f("type").isEmpty() ? "1" : f("type");
		page(newest(Data.where(d.marks, x -> x.userid.equals(u.userid) && x.type.equals(type)), x -> x.addtime, x -> x.imgid), x -> {
			Image i = d.image(x.imgid);
			return m("id", i.imgid, "imgid", i.imgid, "userid", i.userid, "nickname", nick(i.userid), "img", face(i.userid), "dicid", i.dicid,
					"dicname", dicname(i.projectid, i.dicid), "addtime", i.addtime, "imgsrc", i.src, "width", i.width, "height", i.height);
		});
	}

	void get_amount_list() {
		Contract c = contract();
		String state = f("state");
		if (!state.matches("[012]")) throw new Refused("状态错误");
		List<Map<String, Object>> groups = new ArrayList<>();
		for (Category k : c.categories) {
			List<Map<String, Object>> nodes = new ArrayList<>();
			for (Node n : k.nodes) {
				List<Item> items = Data.where(n.moneylist, i -> "2".equals(state) || i.state.equals(state));
				if (!items.isEmpty()) nodes.add(m("inodeid", n.inodeid, "nodename", n.nodename, "amountlist", items));
			}
			if (!nodes.isEmpty()) groups.add(m("dicid", k.dicid, "dicname", k.dicname, "nodelist", nodes));
		}
		all(groups, g -> g);
	}

	// ---- project.asmx
	void get_project_inst() {
		User u = d.user(f("userid"));
		data.put("newmsg", u == null ? "0" : String.valueOf(d.unreadMessages(u) + d.unreadComments(u)));
		all(zero(f("contractid")) ? new ArrayList<Category>() : contract().categories,
				k -> m("dicid", k.dicid, "dicname", k.dicname, "icon", k.icon, "progress", Data.progress(k)));
	}

	void get_project_inst_ok() {
		all(Data.where(contract().categories, k -> "1".equals(Data.progress(k))), k -> m("dicid", k.dicid, "dicname", k.dicname, "icon", k.icon));
	}

	void get_inst_detail() {
		Contract c = contract();
		Category k = category(c);
		all(k.nodes, n -> m("inodeid", n.inodeid, "nodename", n.nodename, "status", n.status, "explain", n.explain, "moneylist", n.moneylist,
				"checkimg", n.checkimg, "imgcount", d.imagesOf("0", n.inodeid).size(), "comcount", d.commentCount("0", n.inodeid),
				"subcount", n.events.size(), "ischeck", n.ischeck, "standard", "http://oa.example/standard/" + n.inodeid + ".html", "sumscore", d.sumScore(c.projectid, k.dicid, n.inodeid)));
	}

	void get_project_score() {
		Contract c = project();
		Category k = category(c);
		String inodeid = id("inodeid");
		if (!"0".equals(inodeid)) node(inodeid, k);
		all(d.dic("0".equals(inodeid) ? "1030" : "1031"), x -> m("dicid", x.dicid, "dicname", x.dicname, "score", d.labelScore(c.projectid, k.dicid, inodeid, x.dicid)));
		if ("0".equals(inodeid)) {
			data.put("comment", "");
			for (Comment x : newest(d.comments, x -> x.addtime, x -> x.cid))
				if (x.projectid.equals(c.projectid) && x.dicid.equals(k.dicid) && "0".equals(x.showid) && "0".equals(x.inodeid)) { data.put("comment", x.comment); break; }
		}
	}

	/** A comment on a share, a node or a category; with diclist, a rating of the node's or category's labels. */
	void exec_project_comment() {
		User u = user();
		String text = f("comment"), showid = "0", inodeid = id("inodeid");
		Map<String, Integer> stars = new LinkedHashMap<>(); // a later entry for the same label wins
		if (!f("diclist").isEmpty())
			for (JsonElement e : JsonParser.parseString(f("diclist")).getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				int s;
				try { s = Integer.parseInt(o.get("score").getAsString()); } catch (Exception x) { s = 0; }
				if (s < 1 || s > 5) throw new Refused("评分应为1到5分");
				stars.put(o.get("dicid").getAsString(), s);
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
			inodeid = "0";
		} else {
			c = project();
			k = category(c);
			if (!"0".equals(inodeid)) node(inodeid, k);
		}
		if (text.isEmpty() && stars.isEmpty()) throw new Refused("内容不能为空");
		if (!stars.isEmpty()) {
			List<Dic> labels = d.dic("0".equals(inodeid) ? "1030" : "1031");
			boolean every = stars.size() == labels.size();
			for (Dic x : labels) every &= stars.containsKey(x.dicid);
			if (!every) throw new Refused("请对每一项进行评价");
			if (!"0".equals(inodeid)) {
				if (!"1".equals(node(inodeid, k).ischeck)) throw new Refused("节点未验收,不能点评");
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
		}
		if (!text.isEmpty()) {
			Comment x = new Comment();
			x.cid = d.newId();
			x.userid = u.userid;
			x.projectid = c.projectid;
			x.dicid = k.dicid;
			x.showid = showid;
			x.inodeid = inodeid;
			x.comment = text;
			x.addtime = now();
			d.comments.add(x);
			data.put("cid", x.cid);
		}
		u.score += stars.isEmpty() ? 5 : 10;
		data.putAll(m("comment", text, "score", u.score));
		msg = stars.isEmpty() ? "评论成功,+5分" : "点评成功,+10分";
	}

	private Map<String, Object> commentRow(Comment c) {
		return m("cid", c.cid, "userid", c.userid, "nickname", nick(c.userid), "img", face(c.userid), "addtime", c.addtime, "comment", c.comment);
	}

	void get_comment_list() {
		boolean share = "1".equals(f("isbind")) && !zero(f("showid"));
		page(newest(Data.where(d.comments, c -> share ? c.showid.equals(f("showid"))
				: "0".equals(c.showid) && c.inodeid.equals(id("inodeid")) && c.projectid.equals(f("projectid")) && c.dicid.equals(f("dicid"))), c -> c.addtime, c -> c.cid), this::commentRow);
	}

	private Map<String, Object> imageRow(Image i, String userid) {
		return m("imgid", i.imgid, "imgsrc", i.src, "width", i.width, "height", i.height, "collect", d.marks(i.imgid, "1"), "praise", d.marks(i.imgid, "0"),
				"iscollect", d.mark(i.imgid, userid, "1") == null ? "0" : "1", "ispraise", d.mark(i.imgid, userid, "0") == null ? "0" : "1");
	}

	/** Pictures of a share (isbind 1), of a node, or of all the category's nodes. */
	void get_img_list() {
		all("1".equals(f("isbind")) && !zero(f("showid")) ? d.imagesOf(f("showid"), "0") : !zero(f("inodeid")) ? d.imagesOf("0", f("inodeid"))
				: Data.where(d.images, i -> "0".equals(i.showid) && i.projectid.equals(f("projectid")) && i.dicid.equals(f("dicid"))), i -> imageRow(i, f("userid")));
	}

	/** Collect (type 1) or praise (type 0) a picture, once per user: isnum 1 adds (+2), 0 takes back (-2). */
	void update_img_num() {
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
			msg = what + "成功,+2分!";
		} else {
			if (x == null) throw new Refused("您还没有" + what);
			d.marks.remove(x);
			u.score = Math.max(0, u.score - 2);
			msg = "取消" + what + ",-2分!";
		}
		data.putAll(imageRow(i, u.userid));
		data.put("score", String.valueOf(u.score));
	}

	void update_node_check() {
		Object[] n = d.node(need("inodeid"));
		if (n == null) throw new Refused("节点不存在");
		Node node = (Node) n[2];
		if (!"2".equals(node.status)) throw new Refused("节点尚未完成,不能验收");
		msg = "1".equals(node.ischeck) ? "该节点已验收" : "验收成功";
		node.ischeck = "1";
		data.putAll(m("inodeid", node.inodeid, "ischeck", node.ischeck));
	}

	/** The node's events (type 1). */
	void get_node_sub() {
		Object[] n = d.node(need("inodeid"));
		if (n == null) throw new Refused("节点不存在");
		all(((Node) n[2]).events, i -> m("subid", i.subid, "subcode", i.subcode,
				"explain", i.explain, "okdate", i.okdate, "amount", i.amount, "state", i.state));
	}

	void update_show_img() {
		User u = user();
		Contract c = project();
		Category k = category(c);
		List<byte[]> pics = new ArrayList<>();
		if (!f("imglist").isEmpty())
			for (JsonElement e : JsonParser.parseString(f("imglist")).getAsJsonArray()) {
				JsonElement img = e.getAsJsonObject().get("imgdata");
				pics.add(bytes(img == null || img.isJsonNull() ? "" : img.getAsString()));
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
			msg = "晒图成功,+10分";
		} else {
			s = d.share(f("showid"));
			if (s == null) throw new Refused("晒图不存在");
			if (!s.userid.equals(u.userid)) throw new Refused("只能修改自己的晒图");
			msg = "修改成功";
		}
		s.dicid = k.dicid;
		s.title = f("title");
		s.content = f("content");
		for (Image i : d.imagesOf(s.showid, "0")) i.dicid = k.dicid;
		for (byte[] p : pics) {
			Image i = store(p, "show", u.userid);
			i.showid = s.showid;
			i.projectid = c.projectid;
			i.dicid = k.dicid;
			d.images.add(i);
		}
		data.putAll(m("showid", s.showid, "imglist", pictures(d.imagesOf(s.showid, "0")), "score", u.score));
	}

	void delete_img() {
		Image i = d.image(need("imgid"));
		if (i == null) throw new Refused("图片不存在");
		if ("0".equals(i.showid)) throw new Refused("施工图片不能删除");
		d.images.remove(i);
		d.marks.removeIf(x -> x.imgid.equals(i.imgid));
		d.uploads.remove(i.src);
		msg = "删除成功";
	}

	/** type 0: every share of the project; 1: the user's. */
	void get_show_img_list() {
		Contract c = project();
		User mine = "1".equals(f("type")) ? user() : null;
		page(newest(Data.where(d.shares, s -> s.projectid.equals(c.projectid) && (mine == null || s.userid.equals(mine.userid))), s -> s.addtime, s -> s.showid), s -> {
			List<Image> pics = d.imagesOf(s.showid, "0");
			return m("showid", s.showid, "title", s.title, "addtime", s.addtime, "nickname", nick(s.userid), "img", face(s.userid),
					"imgsrc", pics.isEmpty() ? "" : pics.get(0).src, "comcount", d.commentCount(s.showid, "0"), "dicid", s.dicid, "dicname", dicname(s.projectid, s.dicid));
		});
	}

	void get_show_img() {
		Share s = d.share(need("showid"));
		if (s == null) throw new Refused("晒图不存在");
		List<Map<String, Object>> imgs = new ArrayList<>(), coms = new ArrayList<>();
		for (Image i : d.imagesOf(s.showid, "0")) imgs.add(imageRow(i, f("userid")));
		for (Comment c : newest(d.comments, c -> c.addtime, c -> c.cid)) if (c.showid.equals(s.showid)) coms.add(commentRow(c));
		data.putAll(m("showid", s.showid, "dicid", s.dicid, "dicname", dicname(s.projectid, s.dicid), "userid", s.userid, "img", face(s.userid),
				"nickname", nick(s.userid), "addtime", s.addtime, "title", s.title, "content", s.content, "imglist", imgs, "comlist", coms));
	}

	// ---- billing (/ashx) and the update check
	/** Category, node and payment item of a subid (or subcode), or null. */
	private Object[] item(String id) {
		for (Contract c : d.contracts) for (Category k : c.categories) for (Node n : k.nodes) for (Item i : n.moneylist)
			if (!id.isEmpty() && (id.equals(i.subid) || id.equals(i.subcode))) return new Object[] { k, n, i };
		return null;
	}

	/** The Alipay order text to sign for an unpaid item, from the item's own data. */
	void alipay() {
		Object[] x = item(f("subid"));
		if (x == null) throw new Refused("款项不存在");
		Node n = (Node) x[1];
		Item i = (Item) x[2];
		if ("1".equals(i.state)) throw new Refused("该款项已支付");
		try {
			if (!f("amount").isEmpty() && new BigDecimal(f("amount")).compareTo(new BigDecimal(i.amount)) != 0) throw new NumberFormatException();
		} catch (NumberFormatException e) {
			throw new Refused("金额不符");
		}
		Map<String, String> b = d.billing;
		String order = "partner=\"" + b.get("partner") + "\"&seller_id=\"" + b.get("seller") + "\"&out_trade_no=\"" + i.subcode + "\"&subject=\""
				+ ((Category) x[0]).dicname + n.nodename + "\"&body=\"" + (i.explain.isEmpty() ? n.nodename : i.explain) + "\"&total_fee=\"" + i.amount
				+ "\"&notify_url=\"" + b.get("notify_url") + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		data.putAll(m("sign", order, "subid", i.subid, "amount", i.amount));
	}

	/** The WeChat unified order of an unpaid item, signed (MD5 of the sorted fields, &key=); FAIL otherwise. */
	void alipay_weixin() {
		Object[] x = item(f("subid"));
		Item i = x == null ? null : (Item) x[2];
		if (i == null || "1".equals(i.state)) {
			msg = i == null ? "款项不存在" : "该款项已支付";
			data.putAll(m("return_code", "SUCCESS", "return_msg", "OK", "result_code", "FAIL", "err_code", i == null ? "ORDERNOTEXIST" : "ORDERPAID", "err_code_des", msg));
			return;
		}
		// The prepay_id is built here from the current time and the subid, with no call to WeChat
		// Pay, whereas a real prepay_id is issued by WeChat Pay's unified order API.
		Map<String, Object> w = new TreeMap<>(m("return_code", "SUCCESS", "return_msg", "OK", "result_code", "SUCCESS", "appid", d.billing.get("appid"),
				"mch_id", d.billing.get("mch_id"), "nonce_str", String.format("%016x%016x", RANDOM.nextLong(), RANDOM.nextLong()),
				"prepay_id", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + i.subid, "trade_type", "APP"));
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> e : w.entrySet()) text.append(e.getKey()).append('=').append(e.getValue()).append('&');
		w.put("sign", md5(text + "key=" + d.billing.get("key")).toUpperCase());
		data.putAll(w);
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

	/** The newest version of the data file; the client compares it with its own. */
	void check() {
		Version v = null;
		for (Version x : d.versions) if (v == null || Integer.parseInt(x.versionCode) > Integer.parseInt(v.versionCode)) v = x;
		if (v == null) throw new Refused("没有版本信息");
		data.putAll(m("version", v.version, "versionCode", v.versionCode, "updateLog", v.updateLog, "path", v.path));
	}
}
