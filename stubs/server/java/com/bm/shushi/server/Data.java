/*
 * State of the server stand-in (StandInServer), which stands in for the company's OA server that
 * the app talks to and which can't be had here. Held in memory; the starting state is read from
 * the data file /standin/data.json (stubs/server/resources). Field names are those of the data file.
 * Counts, progress, label scores and unread marks are derived from this state, never stored.
 */
package com.bm.shushi.server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Data {
	public static class User { public String userid, mobile, password = "", nickname = "", sex = "0", img = "", regid = "", contractid = "0"; public int score; public List<String> contracts = new ArrayList<>(); }
	public static class Contract { public String contractid, contractcode, projectid, mobile, explain, seller, sellermobile, mobile1, mobile2; public List<Category> categories = new ArrayList<>(); }
	public static class Category { public String dicid, dicname, icon; public List<Node> nodes = new ArrayList<>(); }
	public static class Node { public String inodeid, nodename, status = "0", ischeck = "0", explain = "", checkimg = ""; public List<Item> moneylist = new ArrayList<>(), events = new ArrayList<>(); }
	/** A payment item (moneylist) or a node event (events): state 0 open, 1 done. */
	public static class Item { public String subid, subcode = "", explain = "", okdate = "", amount = "", state = "0"; }
	public static class Dic { public String cateid, dicid, dicname; }
	/** One user's stars for one label; inodeid "0" rates the category. */
	public static class Rating { public String userid, projectid, dicid, inodeid, labelid; public int score; }
	public static class Comment { public String cid, userid, projectid, dicid, showid = "0", inodeid = "0", comment, addtime; public List<String> readby = new ArrayList<>(); }
	public static class Share { public String showid, userid, projectid, dicid, isbind = "1", title = "", content = "", addtime; }
	/** A picture of a share (showid) or of a node (inodeid). */
	public static class Image { public String imgid, src, width = "0", height = "0", showid = "0", inodeid = "0", projectid, dicid, userid, addtime; }
	/** type 1 collect, 0 praise. */
	public static class Mark { public String imgid, userid, type, addtime; }
	public static class Consult { public String cid, userid, dicid, mail = "", content, ishide = "1", addtime, replycontent = "", replytime = ""; }
	public static class Msg { public String id, userid, dataid = "0", content, ishide = "1", addtime; }
	public static class Version { public String version, versionCode, updateLog, path; }

	public int nextId;
	public List<User> users = new ArrayList<>();
	public List<Contract> contracts = new ArrayList<>();
	public List<Dic> dictionary = new ArrayList<>();
	public List<Rating> ratings = new ArrayList<>();
	public List<Comment> comments = new ArrayList<>();
	public List<Share> shares = new ArrayList<>();
	public List<Image> images = new ArrayList<>();
	public List<Mark> marks = new ArrayList<>();
	public List<Consult> consults = new ArrayList<>();
	public List<Msg> messages = new ArrayList<>();
	public List<Version> versions = new ArrayList<>();
	/** appid, mch_id, key (WeChat), partner, seller (Alipay), notify_url. */
	public Map<String, String> billing = new HashMap<>();
	/** Last SMS code sent to each mobile. */
	public transient Map<String, String> codes = new HashMap<>();
	/** Uploaded picture bytes by path. */
	public transient Map<String, byte[]> uploads = new HashMap<>();

	public static Data load() {
		try (Reader in = new InputStreamReader(Data.class.getResourceAsStream("/standin/data.json"), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, Data.class);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read /standin/data.json", e);
		}
	}

	public String newId() { return String.valueOf(nextId++); }

	public static <T> List<T> where(List<T> items, Predicate<T> p) { return items.stream().filter(p).collect(Collectors.toList()); }
	private static <T> T first(List<T> items, Predicate<T> p) { return items.stream().filter(p).findFirst().orElse(null); }

	public User user(String id) { return first(users, u -> u.userid.equals(id)); }
	public User userByMobile(String m) { return first(users, u -> u.mobile.equals(m)); }
	public Contract contract(String id) { return first(contracts, c -> c.contractid.equals(id)); }
	public Contract project(String projectid) { return first(contracts, c -> c.projectid.equals(projectid)); }
	public Share share(String id) { return first(shares, s -> s.showid.equals(id)); }
	public Image image(String id) { return first(images, i -> i.imgid.equals(id)); }
	public Mark mark(String imgid, String userid, String type) { return first(marks, m -> m.imgid.equals(imgid) && m.userid.equals(userid) && m.type.equals(type)); }
	public List<Dic> dic(String cateid) { return where(dictionary, x -> x.cateid.equals(cateid)); }
	public static Category category(Contract c, String dicid) { return c == null ? null : first(c.categories, k -> k.dicid.equals(dicid)); }

	/** The contract, category and node of a node id, or null. */
	public Object[] node(String inodeid) {
		for (Contract c : contracts) for (Category k : c.categories) for (Node n : k.nodes)
			if (n.inodeid.equals(inodeid)) return new Object[] { c, k, n };
		return null;
	}

	/** The customer's contracts (own mobile), those bound to the user, and the current one. */
	public List<Contract> contractsOf(User u) {
		return where(contracts, c -> c.mobile.equals(u.mobile) || u.contracts.contains(c.contractid) || c.contractid.equals(u.contractid));
	}

	/** A label's score: the rounded average of every user's stars, 0 when unrated. */
	public int labelScore(String projectid, String dicid, String inodeid, String labelid) {
		List<Rating> rs = where(ratings, r -> r.projectid.equals(projectid) && r.dicid.equals(dicid) && r.inodeid.equals(inodeid) && r.labelid.equals(labelid));
		return rs.isEmpty() ? 0 : Math.round((float) rs.stream().mapToInt(r -> r.score).sum() / rs.size());
	}

	public int sumScore(String projectid, String dicid, String inodeid) {
		return dic("1031").stream().mapToInt(x -> labelScore(projectid, dicid, inodeid, x.dicid)).sum();
	}

	/** Finished nodes over nodes, e.g. "0.5", "1", "0". */
	public static String progress(Category k) {
		if (k.nodes.isEmpty()) return "0";
		return new BigDecimal(where(k.nodes, n -> "2".equals(n.status)).size()).divide(new BigDecimal(k.nodes.size()), 2, RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString();
	}

	/** The pictures of a share, or (showid "0") of a node. */
	public List<Image> imagesOf(String showid, String inodeid) {
		return where(images, i -> !"0".equals(showid) ? i.showid.equals(showid) : i.inodeid.equals(inodeid));
	}

	public int marks(String imgid, String type) { return where(marks, m -> m.imgid.equals(imgid) && m.type.equals(type)).size(); }

	public int commentCount(String showid, String inodeid) { return where(comments, c -> c.showid.equals(showid) && c.inodeid.equals(inodeid)).size(); }

	/** A comment concerns u when another user left it on u's share, or on a node or category of u's contracts. */
	public boolean concerns(Comment c, User u) {
		if (c.userid.equals(u.userid)) return false;
		if ("0".equals(c.showid)) return contractsOf(u).contains(project(c.projectid));
		Share s = share(c.showid);
		return s != null && s.userid.equals(u.userid);
	}

	public int unreadComments(User u) { return where(comments, c -> concerns(c, u) && !c.readby.contains(u.userid)).size(); }

	public int unreadMessages(User u) { return where(messages, m -> m.userid.equals(u.userid) && "1".equals(m.ishide)).size(); }

	/** Unpaid payment items of the user's contracts. */
	public int unpaid(User u) {
		int n = 0;
		for (Contract c : contractsOf(u)) for (Category k : c.categories) for (Node d : k.nodes) n += where(d.moneylist, i -> "0".equals(i.state)).size();
		return n;
	}

	/** A picture path the data names (placeholders are drawn for those without uploaded bytes). */
	public boolean knownPicture(String path) {
		if (uploads.containsKey(path) || first(users, u -> path.equals(u.img)) != null || first(images, i -> path.equals(i.src)) != null) return true;
		for (Contract c : contracts) for (Category k : c.categories) {
			if (path.equals(k.icon) || first(k.nodes, n -> path.equals(n.checkimg)) != null) return true;
		}
		return false;
	}
}
