// Stand-in for the Place app's backend (the real one cannot be had here): the in-memory model and
// the work behind each API call the app makes (shared/notes/api.md). Field names follow the app's
// Result and entity classes; everything lives in memory and starts from the seed file's editorial data.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.*;

final class Store {
	static final int PAGE = 20;

	/** A refused call: the app sees {success:"false", code, msg}. */
	static final class Err extends RuntimeException {
		final int code;
		Err(int code, String msg) { super(msg); this.code = code; }
	}

	/** A reply that carries fields next to "data" at the top level of the envelope. */
	static final class Top {
		final Object data; final Map<String, Object> extra;
		Top(Object data, Map<String, Object> extra) { this.data = data; this.extra = extra; }
	}

	static final class User {
		long id, created; String nick, pwd = "", email = "", avatar = "", avatarType = "", description = "", mobile = "";
		String openKey; int authType;
		final LinkedHashSet<Long> following = new LinkedHashSet<>(), followers = new LinkedHashSet<>();
	}
	static final class Photo { String image; float ratio; List<Map<String, Object>> tags = new ArrayList<>(); }
	static final class Post {
		long id, userId, poiId, created, takeTime; int priv, pano, flag, recommend; float ratio;
		String video = "", thought = "", at = "";
		List<Photo> photos = new ArrayList<>(); List<Long> tagIds = new ArrayList<>();
		final LinkedHashSet<Long> likes = new LinkedHashSet<>(); final List<Comment> comments = new ArrayList<>();
	}
	static final class Comment { long id, postId, userId, replyUserId, created; String text, at; }
	static final class Place {
		long id, created; double lat, lng;
		String name, location, address, province, city, district, country, provider, uid, classify;
	}
	static final class Tag { long id; String name; }
	static final class Notice { long id, toId, operatorId, postId, poiId, created; int type; String content = ""; boolean read; }
	static final class Msg { long id, fromId, toId, stamp; String content; boolean read; final Set<Long> hiddenFor = new HashSet<>(); }

	// editorial data from the seed file
	static final class Seed { List<TopicS> topics = new ArrayList<>(); List<BannerS> banners = new ArrayList<>(); List<SubjectS> subjects = new ArrayList<>(); }
	static final class TopicS { int topicId, isFinish; String title, topic, description, sponsor, startTime, endTime, banner, createTime; }
	static final class BannerS { int bannerType, bannerKey; String banner, title, createTime; }
	static final class SubjectS { int subjectId; String title, subTitle, summary, description, photo, background, url, page, createTime; }

	final String base;
	final Seed seed;
	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<String, Long> tokens = new HashMap<>();
	final Map<Long, Post> posts = new LinkedHashMap<>();
	final Map<Long, Place> places = new LinkedHashMap<>();
	final Map<Long, Tag> tags = new LinkedHashMap<>();
	final List<Notice> notices = new ArrayList<>();
	final List<Msg> msgs = new ArrayList<>();
	final List<Map<String, Object>> feedback = new ArrayList<>(), reports = new ArrayList<>();
	final Map<String, String> uploadTokens = new HashMap<>();
	/** Form uploads still to refuse (a test's switch, StandInServer.refuseNextUpload). */
	int refuseUploads;
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, String> fileTypes = new HashMap<>();
	long userSeq, postSeq, commentSeq, placeSeq, tagSeq, noticeSeq, msgSeq, fileSeq, lastStamp;
	final Random random = new Random();

	Store(String base, Seed seed) { this.base = base; this.seed = seed; }

	// ---------------------------------------------------------------- helpers

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}
	static String s(Map<String, String> q, String k) { String v = q.get(k); return v == null ? "" : v.trim(); }
	static long l(Map<String, String> q, String k) { try { return (long) Double.parseDouble(s(q, k)); } catch (NumberFormatException e) { return 0; } }
	static int i(Map<String, String> q, String k) { return (int) l(q, k); }
	static double d(Map<String, String> q, String k, double def) { try { return Double.parseDouble(s(q, k)); } catch (NumberFormatException e) { return def; } }
	static Err err(int code, String msg) { return new Err(code, msg); }
	static String fmt(long ms, String pattern) { return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms)); }
	static String time(long ms) { return fmt(ms, "yyyy-MM-dd HH:mm"); }
	static <T> List<T> page(List<T> list, int page) {
		int from = (Math.max(page, 1) - 1) * PAGE;
		return from >= list.size() ? new ArrayList<T>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE)));
	}
	static boolean has(String text, String key) { return text != null && !key.isEmpty() && text.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT)); }
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
	static double[] latLng(String location) {
		String[] p = location == null ? new String[0] : location.split(",");
		try { return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null; } catch (NumberFormatException e) { return null; }
	}
	String abs(String url) { return url != null && url.startsWith("/") ? base + url : url; }
	/** URL of an uploaded file with a size style: the original is the same URL without its last segment (api.md 5.2). */
	String fileUrl(String key, String style) { return key.startsWith("http") ? key : base + "/files/" + key + (style == null ? "" : "/" + style); }
	static String original(String url) { return url == null || url.indexOf("/files/") < 0 ? url : url.substring(0, url.lastIndexOf('/')); }

	User user(long id) { User u = users.get(id); if (u == null) throw err(105, "User not found"); return u; }
	User byNick(String nick) { for (User u : users.values()) if (u.nick.equalsIgnoreCase(nick)) return u; return null; }
	User byIdOrNick(Map<String, String> q) { return l(q, "userid") > 0 ? user(l(q, "userid")) : orNotFound(byNick(s(q, "nick"))); }
	static User orNotFound(User u) { if (u == null) throw err(105, "User not found"); return u; }
	Post post(long id) { Post p = posts.get(id); if (p == null) throw err(105, "The post no longer exists"); return p; }
	static boolean visible(Post p, Long viewer) { return p.priv == 0 || (viewer != null && viewer == p.userId); }
	static boolean same(Long a, long b) { return a != null && a == b; }

	List<Post> newest(Long viewer) {
		List<Post> list = new ArrayList<>();
		for (Post p : posts.values()) if (visible(p, viewer)) list.add(0, p);
		return list;
	}
	String uniqueNick(String nick) {
		String n = nick.isEmpty() ? "user" : nick;
		for (int k = 2; byNick(n) != null; k++) n = nick + "_" + k;
		return n;
	}
	Tag tag(String name) {
		for (Tag t : tags.values()) if (t.name.equalsIgnoreCase(name)) return t;
		Tag t = new Tag(); t.id = ++tagSeq; t.name = name; tags.put(t.id, t);
		return t;
	}
	void notice(long to, long from, int type, Post p, String content) {
		if (to == from || !users.containsKey(to)) return;
		Notice n = new Notice(); n.id = ++noticeSeq; n.toId = to; n.operatorId = from; n.type = type; n.created = System.currentTimeMillis();
		if (p != null) { n.postId = p.id; n.poiId = p.poiId; }
		n.content = content == null ? "" : content;
		notices.add(n);
	}
	static List<String> nicks(String at) {
		List<String> out = new ArrayList<>();
		for (String n : at.split("[,，\\s]+")) { n = n.startsWith("@") ? n.substring(1) : n; if (!n.isEmpty()) out.add(n); }
		return out;
	}

	// ---------------------------------------------------------------- JSON shapes (api.md 4)

	int followType(Long viewer, long uid) {
		if (viewer == null) return 1;
		if (viewer == uid) return 0;
		User v = users.get(viewer);
		boolean a = v != null && v.following.contains(uid), b = v != null && v.followers.contains(uid);
		return a && b ? 3 : a ? 2 : 1;
	}
	Map<String, Object> userJson(User u, Long viewer) {
		int postNum = 0, likeNum = 0; Set<Long> pois = new HashSet<>();
		for (Post p : posts.values()) {
			if (!visible(p, viewer)) continue;
			if (p.userId == u.id) { postNum++; if (p.poiId > 0) pois.add(p.poiId); }
			if (p.likes.contains(u.id)) likeNum++;
		}
		Map<String, Object> m = m("user_id", u.id, "nick", u.nick, "name", u.nick, "avatar", u.avatar, "avatarType", u.avatarType,
				"description", u.description, "followType", followType(viewer, u.id), "create_time", time(u.created),
				"followed_num", u.following.size(), "follower_num", u.followers.size(), "likeNum", likeNum, "poiNum", pois.size(), "post_num", postNum);
		if (same(viewer, u.id)) { m.put("email", u.email); m.put("mobile", u.mobile); }
		return m;
	}
	Map<String, Object> smallUser(User u, Long viewer) {
		return m("user_id", u.id, "nick", u.nick, "avatar", u.avatar, "avatarType", u.avatarType, "description", u.description, "followType", followType(viewer, u.id));
	}
	List<String> photoUrls(Post p) { List<String> l = new ArrayList<>(); for (Photo ph : p.photos) l.add(ph.image); return l; }
	Map<String, Object> simpleJson(Post p) {
		Place pl = places.get(p.poiId);
		return m("post_id", p.id, "photo", p.photos.isEmpty() ? "" : p.photos.get(0).image, "create_time", time(p.created), "private", p.priv,
				"photoList", photoUrls(p), "ratio", p.ratio, "postClassify", p.video.isEmpty() ? 1 : 2, "video", p.video, "flag", p.flag,
				"name", pl == null ? "" : pl.name, "description", p.thought);
	}
	List<Map<String, Object>> simpleList(List<Post> list) { List<Map<String, Object>> out = new ArrayList<>(); for (Post p : list) out.add(simpleJson(p)); return out; }
	Map<String, Object> commentJson(Comment c) {
		User u = users.get(c.userId), r = users.get(c.replyUserId);
		return m("comment_id", c.id, "post_id", c.postId, "user_id", c.userId, "nick", u == null ? "" : u.nick, "avatar", u == null ? "" : u.avatar,
				"comment", c.text, "create_time", time(c.created), "at", c.at, "replyUserId", c.replyUserId,
				"replyUserNick", r == null ? "" : r.nick, "replyUserAvatar", r == null ? "" : r.avatar, "status", 1);
	}
	Map<String, Object> postJson(Post p, Long viewer) {
		Map<String, Object> m = simpleJson(p);
		User u = users.get(p.userId);
		Place pl = places.get(p.poiId);
		List<Map<String, Object>> tagList = new ArrayList<>();
		for (Long id : p.tagIds) { Tag t = tags.get(id); if (t != null) tagList.add(m("tagId", t.id, "tagName", t.name, "name", t.name)); }
		List<Long> likers = new ArrayList<>(p.likes); Collections.reverse(likers);
		List<Map<String, Object>> likeUsers = new ArrayList<>();
		for (Long id : likers.subList(0, Math.min(10, likers.size()))) if (users.containsKey(id)) likeUsers.add(smallUser(users.get(id), viewer));
		List<Map<String, Object>> comments = new ArrayList<>();
		for (Comment c : p.comments.subList(Math.max(0, p.comments.size() - 3), p.comments.size())) comments.add(commentJson(c));
		List<Map<String, Object>> v2 = new ArrayList<>();
		for (Photo ph : p.photos) v2.add(ph.tags.isEmpty() ? m("image", ph.image, "ratio", ph.ratio) : m("image", ph.image, "ratio", ph.ratio, "imageTagList", ph.tags));
		m.putAll(m("user_id", p.userId, "nick", u.nick, "avatar", u.avatar, "description", u.description, "followType", followType(viewer, p.userId),
				"location", pl == null ? "" : pl.location, "poi_id", p.poiId, "poi_uid", pl == null ? "" : pl.uid, "poi_name", pl == null ? "" : pl.name,
				"provider", pl == null ? "" : pl.provider, "thought", p.thought, "tagList", tagList, "isliked", viewer != null && p.likes.contains(viewer) ? 1 : 0,
				"like_num", p.likes.size(), "likeUserList", likeUsers, "comment_num", p.comments.size(), "comment_list", comments,
				"more_comments", p.comments.size() > 3 ? "true" : "false", "isRecommend", p.recommend, "suffix", "",
				"takeTime", String.valueOf(p.takeTime), "createTimeOriginal", fmt(p.created, "yyyy-MM-dd HH:mm:ss"), "pano", p.pano, "photoListV2", v2));
		return m;
	}
	List<Map<String, Object>> postList(List<Post> list, Long viewer) { List<Map<String, Object>> out = new ArrayList<>(); for (Post p : list) out.add(postJson(p, viewer)); return out; }
	List<Post> postsAt(long poiId, Long viewer, Long byUser) {
		List<Post> out = new ArrayList<>();
		for (Post p : newest(viewer)) if (p.poiId == poiId && (byUser == null || p.userId == byUser)) out.add(p);
		return out;
	}
	Map<String, Object> poiJson(Place pl, List<Post> at, boolean withPosts) {
		int photos = 0; for (Post p : at) photos += p.photos.size();
		Map<String, Object> m = m("poi_id", pl.id, "name", pl.name, "description", pl.classify, "location", pl.location, "photoNum", photos,
				"address", pl.address, "province", pl.province, "city", pl.city, "country", pl.country,
				"defaultImage", at.isEmpty() || at.get(0).photos.isEmpty() ? "" : at.get(0).photos.get(0).image, "flag", at.isEmpty() ? 0 : at.get(0).flag);
		if (withPosts) m.put("postList", simpleList(at));
		return m;
	}
	Map<String, Object> noticeJson(Notice n) {
		User o = users.get(n.operatorId); Post p = posts.get(n.postId); Place pl = places.get(n.poiId);
		return m("noticeId", n.id, "noticeType", n.type, "operatorId", n.operatorId, "operatorNick", o == null ? "" : o.nick,
				"operatorAvatar", o == null ? "" : o.avatar, "content", n.content, "photo", p == null || p.photos.isEmpty() ? "" : p.photos.get(0).image,
				"postId", n.postId, "poiId", n.poiId, "poiName", pl == null ? "" : pl.name, "location", pl == null ? "" : pl.location, "createTime", time(n.created));
	}
	Map<String, Object> msgJson(Msg x) {
		return m("fromId", x.fromId, "toId", x.toId, "content", x.content, "createTime", time(x.stamp), "timeStamp", x.stamp, "status", 1);
	}

	// ---------------------------------------------------------------- accounts

	Top loginItem(User u, int isRegister) {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(token, u.id);
		Map<String, Object> item = m("user_id", u.id, "token", token, "nick", u.nick, "avatar", u.avatar, "description", u.description,
				"email", u.email, "isRegister", isRegister, "user", userJson(u, u.id));
		return new Top(item, item);
	}
	User newUser(String nick) {
		User u = new User(); u.id = ++userSeq; u.nick = nick; u.created = System.currentTimeMillis(); users.put(u.id, u);
		return u;
	}
	Object register(Map<String, String> q) {
		String nick = s(q, "nick"), pwd = s(q, "pwd"), email = s(q, "email");
		if (nick.isEmpty() || pwd.isEmpty()) throw err(101, "Nick and password are required");
		if (byNick(nick) != null) throw err(103, "This nick is already taken");
		if (!email.isEmpty() && byEmail(email) != null) throw err(104, "This e-mail is already registered");
		User u = newUser(nick); u.pwd = pwd; u.email = email;
		return loginItem(u, 1);
	}
	User byEmail(String email) { for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u; return null; }
	Object login(Map<String, String> q) {
		String pwd = s(q, "pwd");
		User u = "email".equals(s(q, "type")) ? byEmail(s(q, "email")) : byNick(s(q, "username").isEmpty() ? s(q, "nick") : s(q, "username"));
		if (u == null || pwd.isEmpty() || !pwd.equals(u.pwd)) throw err(102, "Wrong account or password");
		return loginItem(u, 0);
	}
	Object oauthLogin(Map<String, String> q) {
		String id = s(q, "unionid").isEmpty() ? s(q, "openid") : s(q, "unionid");
		if (id.isEmpty()) throw err(101, "Missing platform account");
		String key = i(q, "type") + ":" + id;
		for (User u : users.values()) if (key.equals(u.openKey)) return loginItem(u, 0);
		User u = newUser(uniqueNick(s(q, "nick")));
		u.openKey = key; u.authType = i(q, "type"); u.avatar = s(q, "avatar"); u.avatarType = u.avatar.isEmpty() ? "" : "1";
		return loginItem(u, 1);
	}
	Object logout(String token) { tokens.remove(token); return null; }
	Object updateUser(long me, Map<String, String> q) {
		User u = user(me); String nick = s(q, "newNick");
		if (!nick.isEmpty() && !nick.equalsIgnoreCase(u.nick)) { if (byNick(nick) != null) throw err(103, "This nick is already taken"); }
		if (!nick.isEmpty()) u.nick = nick;
		u.description = s(q, "description");
		return null;
	}
	Object updatePwd(long me, Map<String, String> q) {
		User u = user(me);
		if (s(q, "newPwd").isEmpty()) throw err(101, "The new password is empty");
		if (!u.pwd.isEmpty() && !u.pwd.equals(s(q, "oldPwd"))) throw err(102, "The old password is wrong");
		u.pwd = s(q, "newPwd");
		return null;
	}
	Object updateEmail(long me, Map<String, String> q) {
		String email = s(q, "email"); User other = byEmail(email);
		if (!email.contains("@")) throw err(101, "Invalid e-mail address");
		if (other != null && other.id != me) throw err(104, "This e-mail is already registered");
		user(me).email = email;
		return null;
	}
	Object feedback(Long me, Map<String, String> q) {
		if (s(q, "content").isEmpty()) throw err(101, "Feedback is empty");
		feedback.add(m("userId", me == null ? 0 : me, "content", s(q, "content"), "contact", s(q, "contact"), "time", time(System.currentTimeMillis())));
		return null;
	}
	Object report(Long me, Map<String, String> q) {
		reports.add(m("userId", me == null ? 0 : me, "reportedId", l(q, "reportedId"), "reportType", i(q, "reportType"), "content", s(q, "content")));
		return null;
	}

	// ---------------------------------------------------------------- uploads (Qiniu-style)

	Object uploadAuth(long me, Map<String, String> q) {
		int type = i(q, "type");
		String key = (type == 4 ? "video" : type == 2 ? "avatar" : "photo") + "-" + me + "-" + (++fileSeq) + "-" + Integer.toHexString(random.nextInt(0xffffff)) + (type == 4 ? ".mp4" : ".jpg");
		String token = "up-" + Long.toHexString(random.nextLong());
		uploadTokens.put(token, key);
		return m("file_name", key, "upload_token", token);
	}
	/** Qiniu form upload: returns the stored key, or null when the token does not grant that key. */
	String upload(String token, String key, byte[] data, String type) {
		if (refuseUploads > 0) { refuseUploads--; return null; }
		// Qiniu upload tokens carry a deadline after which uploads are refused. The tokens here
		// never expire and are never taken out of uploadTokens, so one token can store its key
		// again and again.
		String granted = uploadTokens.get(token);
		if (granted == null || (!key.isEmpty() && !key.equals(granted))) return null;
		files.put(granted, data);
		fileTypes.put(granted, type != null && !type.startsWith("application/octet") ? type : granted.endsWith(".mp4") ? "video/mp4" : "image/jpeg");
		return granted;
	}
	Object setAvatar(long me, Map<String, String> q) {
		if (s(q, "avatar").isEmpty()) throw err(101, "No avatar");
		User u = user(me); u.avatar = fileUrl(s(q, "avatar"), "avatar"); u.avatarType = "";
		return null;
	}
	Object avatar(long id) {
		User u = user(id);
		return m("avatar", u.avatar, "avatarLarge", "1".equals(u.avatarType) ? u.avatar : original(u.avatar));
	}

	// ---------------------------------------------------------------- users and follows

	Object personalInfo(long id, Long me) { return userJson(user(id), me); }
	Object userInfo(Map<String, String> q, Long me) { return m("userInfo", userJson(byIdOrNick(q), me)); }
	Object follow(long me, long other, boolean on) {
		User a = user(me), b = user(other);
		if (me == other) throw err(101, "You cannot follow yourself");
		if (on && a.following.add(other)) { b.followers.add(me); notice(other, me, 3, null, null); }
		if (!on) { a.following.remove(other); b.followers.remove(me); }
		return null;
	}
	List<Map<String, Object>> users(Collection<Long> ids, Long viewer, int page) {
		List<Long> l = new ArrayList<>(ids); Collections.reverse(l);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Long id : page(l, page)) if (users.containsKey(id)) out.add(userJson(users.get(id), viewer));
		return out;
	}
	Object followings(long id, Long viewer, int page) { return users(user(id).following, viewer, page); }
	Object followers(long id, Long viewer, int page) { return users(user(id).followers, viewer, page); }
	Object recoUsers(Long me) {
		List<User> l = new ArrayList<>();
		for (User u : users.values()) if (!same(me, u.id) && (me == null || !users.get(me).following.contains(u.id))) l.add(u);
		final Map<Long, Integer> postCount = new HashMap<>();
		for (Post p : posts.values()) if (p.priv == 0) postCount.merge(p.userId, 1, Integer::sum);
		l.sort((a, b) -> a.followers.size() != b.followers.size() ? b.followers.size() - a.followers.size() : postCount.getOrDefault(b.id, 0) - postCount.getOrDefault(a.id, 0));
		List<Map<String, Object>> out = new ArrayList<>();
		for (User u : l.subList(0, Math.min(PAGE, l.size()))) {
			List<Post> own = new ArrayList<>();
			for (Post p : newest(null)) if (p.userId == u.id && own.size() < 3) own.add(p);
			Map<String, Object> j = userJson(u, me); j.put("simplepost_list", simpleList(own)); out.add(j);
		}
		return out;
	}
	Object searchUsers(String keyword, Long me, int page, boolean at) {
		List<User> l = new ArrayList<>();
		for (User u : users.values()) if (!same(me, u.id) && (has(u.nick, keyword) || (at && keyword.isEmpty() && me != null && users.get(me).following.contains(u.id)))) l.add(u);
		if (at && me != null) { final Set<Long> f = users.get(me).following; l.sort((a, b) -> Boolean.compare(f.contains(b.id), f.contains(a.id))); }
		List<Map<String, Object>> out = new ArrayList<>();
		for (User u : page(l, page)) out.add(userJson(u, me));
		return m("userList", out);
	}

	// ---------------------------------------------------------------- posts

	Object createPost(long me, Map<String, String> q) {
		user(me);
		Post p = new Post(); p.userId = me; p.created = System.currentTimeMillis();
		fill(p, q, true);
		p.id = ++postSeq; posts.put(p.id, p);
		notifyPost(p, new HashSet<String>(), new HashSet<Long>());
		Place pl = places.get(p.poiId);
		return m("postId", p.id, "shareTxt", !p.thought.isEmpty() ? p.thought : pl != null ? pl.name : "", "defaultPhoto", p.photos.get(0).image);
	}
	Object updatePost(long me, Map<String, String> q) {
		Post p = post(l(q, "postid"));
		if (p.userId != me) throw err(106, "You can only edit your own posts");
		Set<String> oldAt = new HashSet<>(nicks(p.at)); Set<Long> oldMarked = marked(p);
		fill(p, q, false);
		notifyPost(p, oldAt, oldMarked);
		return null;
	}
	Object deletePost(long me, long id) {
		Post p = post(id);
		if (p.userId != me) throw err(106, "You can only delete your own posts");
		posts.remove(id);
		notices.removeIf(n -> n.postId == id);
		return null;
	}
	void fill(Post p, Map<String, String> q, boolean isNew) {
		List<Photo> photos = new ArrayList<>();
		if (!s(q, "photov2").isEmpty()) {
			List<Map<String, Object>> v2 = new Gson().fromJson(s(q, "photov2"), new TypeToken<List<Map<String, Object>>>() {}.getType());
			for (Map<String, Object> x : v2) {
				Photo ph = new Photo(); ph.image = image(String.valueOf(x.get("image")), isNew);
				ph.ratio = x.get("ratio") instanceof Number ? ((Number) x.get("ratio")).floatValue() : 0;
				Object items = x.get("imageTagList");
				if (items instanceof List) for (Object o : (List<?>) items) ph.tags.add(tagItem((Map<?, ?>) o));
				photos.add(ph);
			}
		} else {
			for (String k : s(q, "photo").split(";")) if (!k.trim().isEmpty()) { Photo ph = new Photo(); ph.image = image(k.trim(), isNew); ph.ratio = (float) d(q, "ratio", 0); photos.add(ph); }
		}
		if (photos.isEmpty()) throw err(101, "A post needs a photo");
		p.photos = photos;
		if (isNew) { p.video = s(q, "video").isEmpty() ? "" : fileUrl(s(q, "video"), null); p.pano = i(q, "pano"); }
		p.thought = s(q, "thought"); p.at = s(q, "at"); p.priv = i(q, "private"); p.flag = i(q, "flag"); p.ratio = (float) d(q, "ratio", 0);
		p.takeTime = l(q, "taketime") > 0 ? l(q, "taketime") : p.created / 1000;
		p.tagIds = new ArrayList<>();
		for (String t : s(q, "tag").split(",")) { t = t.trim(); if (t.startsWith("#")) t = t.substring(1); if (!t.isEmpty() && !p.tagIds.contains(tag(t).id)) p.tagIds.add(tag(t).id); }
		p.poiId = "true".equals(s(q, "haspoi")) ? place(q).id : 0;
	}
	String image(String keyOrUrl, boolean isNew) { return isNew ? fileUrl(keyOrUrl, "large") : keyOrUrl; }
	Map<String, Object> tagItem(Map<?, ?> x) {
		int type = x.get("tagType") instanceof Number ? ((Number) x.get("tagType")).intValue() : 1;
		String name = x.get("tagName") == null ? "" : String.valueOf(x.get("tagName"));
		long id = x.get("tagId") instanceof Number ? ((Number) x.get("tagId")).longValue() : 0;
		if (type == 1 && !name.isEmpty()) id = tag(name.startsWith("#") ? name.substring(1) : name).id;
		if (type == 2 && id <= 0 && byNick(name) != null) id = byNick(name).id;
		return m("tagId", id, "tagType", type, "tagName", name, "cox", num(x.get("cox")), "coy", num(x.get("coy")),
				"direct", x.get("direct") instanceof Number ? ((Number) x.get("direct")).intValue() : 1);
	}
	static float num(Object o) { return o instanceof Number ? ((Number) o).floatValue() : -1; }
	Set<Long> marked(Post p) {
		Set<Long> ids = new HashSet<>();
		for (Photo ph : p.photos) for (Map<String, Object> t : ph.tags) if (((Number) t.get("tagType")).intValue() == 2) ids.add(((Number) t.get("tagId")).longValue());
		return ids;
	}
	void notifyPost(Post p, Set<String> oldAt, Set<Long> oldMarked) {
		if (p.priv == 1) return;
		for (String n : nicks(p.at)) { User u = byNick(n); if (u != null && !oldAt.contains(n)) notice(u.id, p.userId, 9, p, p.thought); }
		for (Long id : marked(p)) if (!oldMarked.contains(id)) notice(id, p.userId, 10, p, "");
	}
	Place place(Map<String, String> q) {
		Place found = places.get(l(q, "poiid"));
		String provider = s(q, "provider"), uid = s(q, "uid");
		if (found == null && uid.matches("p\\d+")) found = places.get(Long.parseLong(uid.substring(1)));
		if (found == null && !uid.isEmpty()) for (Place pl : places.values()) if (uid.equals(pl.uid) && provider.equals(pl.provider)) found = pl;
		if (found == null) for (Place pl : places.values()) if (pl.name.equals(s(q, "name")) && pl.location.equals(s(q, "location"))) found = pl;
		if (found != null) return found;
		double[] ll = latLng(s(q, "location"));
		if (s(q, "name").isEmpty() || ll == null) throw err(101, "The place needs a name and a location");
		Place pl = new Place(); pl.id = ++placeSeq; pl.created = System.currentTimeMillis(); pl.lat = ll[0]; pl.lng = ll[1];
		pl.name = s(q, "name"); pl.location = ll[0] + "," + ll[1]; pl.address = s(q, "address"); pl.province = s(q, "province");
		pl.city = s(q, "city"); pl.district = s(q, "district"); pl.provider = provider; pl.uid = uid; pl.classify = s(q, "classify");
		pl.country = "1".equals(provider) && !pl.province.isEmpty() ? "中国" : ""; // Gaode (provider 1) places lie in China
		places.put(pl.id, pl);
		return pl;
	}
	/** Editorial action (no app endpoint): marks a post as chosen and tells its author with a system notice (type 6). */
	void choose(long postId) {
		Post p = post(postId); p.recommend = 1;
		Place pl = places.get(p.poiId);
		Notice n = new Notice(); n.id = ++noticeSeq; n.toId = p.userId; n.type = 6; n.postId = p.id; n.poiId = p.poiId; n.created = System.currentTimeMillis();
		n.content = pl == null ? "" : pl.name; notices.add(n);
	}

	Object postDetail(long id, Long me) {
		Post p = post(id);
		if (!visible(p, me)) throw err(105, "The post no longer exists");
		return postJson(p, me);
	}
	Object recommend(Long me, int page) {
		List<Post> l = new ArrayList<>(); for (Post p : newest(me)) if (p.priv == 0) l.add(p);
		return postList(page(l, page), me);
	}
	Object followedFeed(long me, int page) {
		User u = user(me); List<Post> l = new ArrayList<>();
		for (Post p : newest(me)) if (p.userId == me || u.following.contains(p.userId)) l.add(p);
		return postList(page(l, page), me);
	}
	Object userPosts(Map<String, String> q, Long me) {
		User u = byIdOrNick(q); List<Post> l = new ArrayList<>();
		for (Post p : newest(me)) if (p.userId == u.id) l.add(p);
		if (i(q, "order") == 2) l.sort((a, b) -> a.takeTime != b.takeTime ? Long.compare(b.takeTime, a.takeTime) : Long.compare(b.id, a.id));
		return m("userPosts", postList(page(l, i(q, "page")), me));
	}
	Object likedPhotos(long uid, Long me, int page) {
		List<Post> l = new ArrayList<>();
		for (Post p : newest(me)) if (p.likes.contains(uid)) l.add(p);
		return m("postList", simpleList(page(l, page)));
	}
	Object explore(Long me, int page) {
		List<Post> l = new ArrayList<>(); for (Post p : newest(me)) if (p.priv == 0) l.add(p);
		l.sort((a, b) -> (b.likes.size() + b.comments.size()) - (a.likes.size() + a.comments.size()));
		return m("photoList", simpleList(page(l, page)));
	}
	Object nearbyPosts(Map<String, String> q, Long me) {
		List<Post> l = new ArrayList<>(); for (Post p : newest(me)) if (p.priv == 0 && places.containsKey(p.poiId)) l.add(p);
		if (q.containsKey("lat")) {
			final double lat = d(q, "lat", 0), lng = d(q, "lng", 0);
			l.sort(Comparator.comparingDouble(p -> km(lat, lng, places.get(p.poiId).lat, places.get(p.poiId).lng)));
		}
		return m("photoList", simpleList(page(l, i(q, "page"))));
	}
	Object tagPhotos(long tagId, Long me, int page) {
		List<Post> l = new ArrayList<>();
		for (Post p : newest(me)) {
			if (p.priv != 0) continue;
			boolean hit = p.tagIds.contains(tagId);
			for (Photo ph : p.photos) for (Map<String, Object> t : ph.tags) hit |= ((Number) t.get("tagType")).intValue() == 1 && ((Number) t.get("tagId")).longValue() == tagId;
			if (hit) l.add(p);
		}
		return m("recommendPosts", new ArrayList<>(), "allPosts", simpleList(page(l, page)));
	}
	Object searchTags(String keyword, int page) {
		List<Map<String, Object>> out = new ArrayList<>();
		List<Tag> l = new ArrayList<>(); for (Tag t : tags.values()) if (has(t.name, keyword.startsWith("#") ? keyword.substring(1) : keyword)) l.add(t);
		for (Tag t : page(l, page)) out.add(m("tagId", t.id, "tagName", t.name, "name", t.name));
		return m("tagList", out);
	}

	// ---------------------------------------------------------------- likes and comments

	Object like(long me, long postId, boolean on) {
		Post p = post(postId);
		if (!visible(p, me)) throw err(105, "The post no longer exists");
		if (on && p.likes.add(me)) notice(p.userId, me, 1, p, "");
		if (!on) p.likes.remove(me);
		return null;
	}
	Object likers(long postId, Long me, int page) { return users(post(postId).likes, me, page); }
	Object comments(long postId, int page) {
		List<Comment> all = post(postId).comments;
		int end = all.size() - (Math.max(page, 1) - 1) * PAGE, start = Math.max(0, end - PAGE);
		List<Map<String, Object>> out = new ArrayList<>();
		for (int k = start; k < end; k++) out.add(commentJson(all.get(k)));
		return out;
	}
	Object putComment(long me, Map<String, String> q) {
		Post p = post(l(q, "post_id"));
		if (!visible(p, me)) throw err(105, "The post no longer exists");
		if (s(q, "comment").isEmpty()) throw err(101, "The comment is empty");
		Comment c = new Comment(); c.id = ++commentSeq; c.postId = p.id; c.userId = me; c.created = System.currentTimeMillis();
		c.text = s(q, "comment"); c.at = s(q, "at"); c.replyUserId = users.containsKey(l(q, "replyUserId")) ? l(q, "replyUserId") : 0;
		p.comments.add(c);
		Set<Long> told = new HashSet<>(); told.add(me);
		if (c.replyUserId > 0 && told.add(c.replyUserId)) notice(c.replyUserId, me, 4, p, c.text);
		if (told.add(p.userId)) notice(p.userId, me, 2, p, c.text);
		for (String n : nicks(c.at)) { User u = byNick(n); if (u != null && told.add(u.id)) notice(u.id, me, 8, p, c.text); }
		return c.id;
	}
	Object deleteComment(long me, long id) {
		for (Post p : posts.values()) for (Comment c : p.comments) if (c.id == id) {
			if (c.userId != me && p.userId != me) throw err(106, "You cannot delete this comment");
			p.comments.remove(c);
			return null;
		}
		throw err(105, "The comment no longer exists");
	}

	// ---------------------------------------------------------------- notices and messages

	static Set<Integer> types(String list) {
		Set<Integer> t = new HashSet<>();
		for (String x : list.split(",")) try { t.add(Integer.parseInt(x.trim())); } catch (NumberFormatException e) { /* skip */ }
		return t;
	}
	Object notices(long me, Set<Integer> types, int page, boolean system) {
		List<Notice> l = new ArrayList<>();
		for (Notice n : notices) if (n.toId == me && (system ? n.type == 6 : n.type != 6 && (types.isEmpty() || types.contains(n.type)))) { l.add(0, n); n.read = true; }
		List<Map<String, Object>> out = new ArrayList<>();
		for (Notice n : page(l, page)) out.add(noticeJson(n));
		return out;
	}
	Object unread(long me, Set<Integer> types) {
		int notice = 0, sys = 0, msg = 0;
		for (Notice n : notices) if (n.toId == me && !n.read) { if (n.type == 6) sys++; else if (types.isEmpty() || types.contains(n.type)) notice++; }
		for (Msg x : msgs) if (x.toId == me && !x.read && !x.hiddenFor.contains(me)) msg++;
		return new Top(m("unReadNoticeNum", notice, "unReadSysNoticeNum", sys, "unReadMsgNum", msg), m("unreadNum", notice + sys + msg));
	}
	Object sendMsg(long me, Map<String, String> q) {
		long to = l(q, "toid"); user(to);
		if (s(q, "content").isEmpty()) throw err(101, "The message is empty");
		if (to == me) throw err(101, "You cannot write to yourself");
		Msg x = new Msg(); x.id = ++msgSeq; x.fromId = me; x.toId = to; x.content = s(q, "content");
		x.stamp = lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		msgs.add(x);
		return null;
	}
	List<Msg> chat(long me, long other) {
		List<Msg> l = new ArrayList<>();
		for (Msg x : msgs) if (!x.hiddenFor.contains(me) && ((x.fromId == me && x.toId == other) || (x.fromId == other && x.toId == me))) l.add(x);
		return l;
	}
	Object msgList(long me, long other, long before) {
		List<Msg> l = new ArrayList<>();
		for (Msg x : chat(me, other)) if (before <= 0 || x.stamp < before) l.add(x);
		l = l.subList(Math.max(0, l.size() - PAGE), l.size());
		for (Msg x : chat(me, other)) if (x.toId == me) x.read = true;
		List<Map<String, Object>> out = new ArrayList<>();
		for (Msg x : l) out.add(msgJson(x));
		return m("me", smallUser(user(me), me), "other", smallUser(user(other), me), "msgList", out);
	}
	Object msgPersons(long me) {
		Map<Long, List<Msg>> byOther = new LinkedHashMap<>();
		for (int k = msgs.size() - 1; k >= 0; k--) {
			Msg x = msgs.get(k);
			if (x.hiddenFor.contains(me) || (x.fromId != me && x.toId != me)) continue;
			byOther.computeIfAbsent(x.fromId == me ? x.toId : x.fromId, o -> new ArrayList<>()).add(x);
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map.Entry<Long, List<Msg>> e : byOther.entrySet()) {
			User o = users.get(e.getKey()); if (o == null) continue;
			Msg last = e.getValue().get(0); int unread = 0;
			for (Msg x : e.getValue()) if (x.toId == me && !x.read) unread++;
			Map<String, Object> j = userJson(o, me);
			j.put("msgList", Collections.singletonList(msgJson(last))); j.put("unReadNum", unread); j.put("lastMsgTimeForShow", time(last.stamp));
			out.add(j);
		}
		return out;
	}
	Object deleteMsgs(long me, long other) { for (Msg x : chat(me, other)) x.hiddenFor.add(me); return null; }

	// ---------------------------------------------------------------- places and areas

	List<Place> userPlaces(User u, Long me) {
		List<Place> l = new ArrayList<>();
		for (Post p : newest(me)) if (p.userId == u.id && places.containsKey(p.poiId) && !l.contains(places.get(p.poiId))) l.add(places.get(p.poiId));
		return l;
	}
	Object userPois(Map<String, String> q, Long me) {
		User u = byIdOrNick(q); List<Map<String, Object>> out = new ArrayList<>();
		for (Place pl : userPlaces(u, me)) out.add(poiJson(pl, postsAt(pl.id, me, u.id), true));
		return out;
	}
	Object poiHistory(long uid, Long me) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Place pl : userPlaces(user(uid), me)) {
			Map<String, Object> j = poiJson(pl, postsAt(pl.id, me, uid), false);
			j.putAll(m("create_time", time(postsAt(pl.id, me, uid).get(0).created), "uid", pl.uid, "district", pl.district, "stamp", "",
					"provider", pl.provider, "classify", pl.classify));
			out.add(j);
		}
		return out;
	}
	Object poiPhotos(long poiId, Long me) {
		if (!places.containsKey(poiId)) throw err(105, "Place not found");
		List<Post> all = postsAt(poiId, me, null), best = new ArrayList<>();
		for (Post p : all) if (p.priv == 0 && (p.recommend == 1 || !p.likes.isEmpty())) best.add(p);
		best.sort((a, b) -> b.recommend != a.recommend ? b.recommend - a.recommend : b.likes.size() - a.likes.size());
		return m("recommendPosts", simpleList(best.subList(0, Math.min(6, best.size()))), "allPosts", simpleList(all));
	}
	Object userPoiDetail(long poiId, long uid, Long me) { return m("postList", simpleList(postsAt(poiId, me, uid))); }
	Object nearbyPois(Map<String, String> q, Long me) {
		List<Place> l = new ArrayList<>(); for (Place pl : places.values()) if (!postsAt(pl.id, me, null).isEmpty()) l.add(0, pl);
		if (q.containsKey("lat")) { final double lat = d(q, "lat", 0), lng = d(q, "lng", 0); l.sort(Comparator.comparingDouble(pl -> km(lat, lng, pl.lat, pl.lng))); }
		List<Map<String, Object>> out = new ArrayList<>();
		for (Place pl : page(l, 1)) out.add(poiJson(pl, postsAt(pl.id, me, null), false));
		return m("poiList", out);
	}
	static String areaName(Place pl, int type) { return type == 1 ? pl.country : type == 2 ? pl.province : pl.city; }
	Object searchPois(String keyword, Long me, int page) {
		List<Map<String, Object>> areas = new ArrayList<>(), pois = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		List<Place> hits = new ArrayList<>();
		for (Place pl : places.values()) {
			List<Post> at = postsAt(pl.id, me, null);
			if (at.isEmpty()) continue;
			for (int t = 1; t <= 3; t++) if (has(areaName(pl, t), keyword) && seen.add(t + areaName(pl, t)) && page <= 1)
				areas.add(m("name", areaName(pl, t), "type", t, "defaultImage", poiJson(pl, at, false).get("defaultImage"), "photoList", new ArrayList<>(), "poiList", new ArrayList<>()));
			if (has(pl.name, keyword) || has(pl.address, keyword)) hits.add(0, pl);
		}
		for (Place pl : page(hits, page)) pois.add(poiJson(pl, postsAt(pl.id, me, null), true));
		return m("areaList", areas, "poiList", pois);
	}
	Object areaDetail(int type, String name, Long me) {
		List<Post> photos = new ArrayList<>(); List<Map<String, Object>> pois = new ArrayList<>();
		for (Place pl : places.values()) {
			if (name.isEmpty() || !name.equals(areaName(pl, type))) continue;
			List<Post> at = new ArrayList<>(); for (Post p : postsAt(pl.id, me, null)) if (p.priv == 0) at.add(p);
			if (at.isEmpty()) continue;
			photos.addAll(at); pois.add(poiJson(pl, at, true));
		}
		photos.sort((a, b) -> Long.compare(b.id, a.id));
		Map<String, Object> area = m("name", name, "type", type, "defaultImage", photos.isEmpty() ? "" : photos.get(0).photos.get(0).image,
				"photoList", simpleList(photos), "poiList", pois);
		return m("areaDetail", area);
	}
	Object dashboard(long uid, Long me) {
		User u = user(uid);
		List<Post> mine = new ArrayList<>(); for (Post p : newest(me)) if (p.userId == uid) mine.add(p);
		Set<String> countries = new LinkedHashSet<>(), provinces = new LinkedHashSet<>(), cities = new LinkedHashSet<>();
		for (Place pl : userPlaces(u, me)) {
			if (!pl.country.isEmpty()) countries.add(pl.country);
			if (!pl.province.isEmpty()) provinces.add(pl.province);
			if (!pl.city.isEmpty()) cities.add(pl.city);
		}
		List<Post> byTake = new ArrayList<>(); for (Post p : mine) if (places.containsKey(p.poiId)) byTake.add(p);
		byTake.sort(Comparator.comparingLong(p -> p.takeTime));
		double total = 0;
		for (int k = 1; k < byTake.size(); k++) { Place a = places.get(byTake.get(k - 1).poiId), b = places.get(byTake.get(k).poiId); total += km(a.lat, a.lng, b.lat, b.lng); }
		List<String> shortNames = new ArrayList<>(); for (String p : provinces) shortNames.add(p.replaceAll("(省|市|自治区|特别行政区)$", ""));
		return m("dashboardInfo", m("distance", String.valueOf(Math.round(total)), "poiNumber", String.valueOf(userPlaces(u, me).size()),
				"postNumber", String.valueOf(mine.size()), "cityList", new ArrayList<>(cities), "provinceShortList", shortNames,
				"countryList", new ArrayList<>(countries), "provinceList", new ArrayList<>(provinces)));
	}
	/** Google-Places-style search over the places the server holds; the page token is the next page number. */
	Top googlePois(String location, double radiusMeters, String keyword, String token) {
		final double[] ll = latLng(location);
		List<Place> l = new ArrayList<>();
		for (Place pl : places.values()) {
			if (keyword != null && !(has(pl.name, keyword) || has(pl.address, keyword) || has(pl.city, keyword) || has(pl.province, keyword))) continue;
			// Google Places caps the search radius at 50,000 metres. Here any positive radius is
			// used as given, and a radius of zero or less, or an unreadable location, turns off
			// the distance filter.
			if (ll != null && radiusMeters > 0 && km(ll[0], ll[1], pl.lat, pl.lng) * 1000 > radiusMeters) continue;
			l.add(pl);
		}
		if (ll != null) l.sort(Comparator.comparingDouble(pl -> km(ll[0], ll[1], pl.lat, pl.lng)));
		// Google Places pages its results 20 at a time and stops after 60 in all. Here pages of
		// PAGE places go on until the list runs out, so a broad search can be paged past the third
		// page.
		int page = token.matches("\\d+") ? Integer.parseInt(token) : 1;
		List<Map<String, Object>> out = new ArrayList<>();
		for (Place pl : page(l, page)) out.add(m("location", pl.location, "name", pl.name, "type", pl.classify, "vicinity", pl.address, "placeId", "p" + pl.id));
		return new Top(out, m("nextPageToken", page * PAGE < l.size() ? String.valueOf(page + 1) : ""));
	}

	// ---------------------------------------------------------------- editorial data (seed)

	Object banners() {
		List<Map<String, Object>> out = new ArrayList<>();
		for (BannerS b : seed.banners) out.add(m("bannerType", b.bannerType, "banner", abs(b.banner), "bannerKey", b.bannerKey, "title", b.title, "name", b.title, "createTime", b.createTime));
		return m("bannerList", out);
	}
	Object topic(int id, Long me, int page) {
		for (TopicS t : seed.topics) if (t.topicId == id) {
			String tagName = t.topic == null ? "" : t.topic.replaceFirst("^#", "");
			List<Post> l = new ArrayList<>();
			for (Post p : newest(me)) if (p.priv == 0) for (Long tid : p.tagIds) if (tags.get(tid) != null && tags.get(tid).name.equalsIgnoreCase(tagName)) { l.add(p); break; }
			return m("topic", m("topicId", t.topicId, "title", t.title, "name", t.title, "topic", t.topic, "description", t.description, "sponsor", t.sponsor,
					"startTime", t.startTime, "endTime", t.endTime, "banner", abs(t.banner), "createTime", t.createTime, "isFinish", t.isFinish,
					"photoList", postList(page(l, page), me)));
		}
		throw err(105, "Topic not found");
	}
	Object subject(int id) {
		for (SubjectS x : seed.subjects) if (x.subjectId == id)
			return m("subject", m("subjectId", x.subjectId, "title", x.title, "subTitle", x.subTitle, "summary", x.summary, "description", x.description,
					"photo", abs(x.photo), "background", abs(x.background), "createTime", x.createTime,
					"url", x.url != null ? abs(x.url) : base + "/pages/subject/" + x.subjectId, "subjectpostList", new ArrayList<>()));
		throw err(105, "Subject not found");
	}
	String subjectPage(int id) {
		for (SubjectS x : seed.subjects) if (x.subjectId == id)
			return x.page != null ? x.page : "<html><head><meta charset=\"utf-8\"><title>" + x.title + "</title></head><body><h1>" + x.title + "</h1><p>" + x.summary + "</p></body></html>";
		return null;
	}
}
