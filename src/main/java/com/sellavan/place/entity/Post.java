/*
 * Holds one feed post with everything SimplePost lacks: author, place, counters, comments, likes
 * and tags. The year, month and day labels are computed lazily. Each getter returns its stored
 * value if there is one; otherwise it builds a Date through generateOderDate and stores the result
 * for later calls. orderType decides which timestamp feeds that Date, so orderType and
 * createTimeOriginal or takeTime must be set before the first getYear, getMonth or getDay call.
 * Changing them later does not refresh labels already stored.
 */
package com.sellavan.place.entity;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Post extends SimplePost
{
	/**
	 * Any year above zero counts as already known, so getYear returns it without parsing a
	 * timestamp; pass zero or less to have it derived.
	 */
	public Post(int year)
	{
		this.year = year;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}
	public int getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(int isPrivate) {
		this.isPrivate = isPrivate;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setPoi_uid(String poi_uid) {
		this.poi_uid = poi_uid;
	}
	/**
	 * Capture timestamp text, read only when orderType is 2 and converted by
	 * CommonUtils.getDateFromSecond.
	 */
	private String takeTime;

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public void setTakeTime(String takeTime) {
		this.takeTime = takeTime;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIsliked(int isliked) {
		this.isliked = isliked;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public void setPost_id(long post_id) {
		this.post_id = post_id;
	}

	public void setLike_num(int like_num) {
		this.like_num = like_num;
	}

	public void setMore_comments(String more_comments) {
		this.more_comments = more_comments;
	}

	public void setPoi_id(long poi_id) {
		this.poi_id = poi_id;
	}

	public void setFollowType(int followType) {
		this.followType = followType;
	}

	public void setThought(String thought) {
		this.thought = thought;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}

	public void setPoi_name(String poi_name) {
		this.poi_name = poi_name;
	}

	public void setPhotoList(List<String> photoList) {
		this.photoList = photoList;
	}

	public void setComment_list(List<Comment> comment_list) {
		this.comment_list = comment_list;
	}

	public void setLikeUserList(List<User> likeUserList) {
		this.likeUserList = likeUserList;
	}

	private String provider;
	private int selectedIndex;

	private String location;
	private long poi_id;
	private String poi_uid;
	private String poi_name;
	private String avatar;
	/**
	 * day, month and year hold the labels built by getDay, getMonth and getYear; presetting them
	 * through the setters skips derivation entirely.
	 */
	private String day;

	private String month;
	private String nick;
	private String thought;
	private int isliked;
	private int followType;

	private int like_num;
	private int comment_num;
	private String more_comments;
	private int isRecommend;
	private List<Comment> comment_list;
	private List<User> likeUserList;
	private List<Tag> tagList;
	private int year;
	private String suffix;

	private long user_id;

	/**
	 * Creation timestamp text, parsed with the pattern yyyy-MM-dd HH:mm:ss when orderType is 1.
	 */
	private String createTimeOriginal;
	/**
	 * Only the value 1 makes isVr return true; the default 0 and any other value mean not VR.
	 */
	private int pano = 0;
	//1为按创建时间排序2为按拍摄时间排序
	private int orderType = 1;

	@Override
	public float getRatio() {
		return ratio;
	}

	public String getPhoto() {
		return photo;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getPoi_uid() {
		return poi_uid;
	}

	public long getUser_id() {
		return user_id;
	}

	public String getTakeTime() {
		return takeTime;
	}

	public String getNick() {
		return nick;
	}

	public String getLocation() {
		return location;
	}

	public String getDescription() {
		return description;
	}

	public int getIsliked() {
		return isliked;
	}

	public int getComment_num() {
		return comment_num;
	}

	public long getPost_id() {
		return post_id;
	}

	public int getLike_num() {
		return like_num;
	}

	public String getMore_comments() {
		return more_comments;
	}

	public long getPoi_id() {
		return poi_id;
	}

	public int getFollowType() {
		return followType;
	}

	public String getThought() {
		return thought;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getIsRecommend() {
		return isRecommend;
	}

	public String getPoi_name() {
		return poi_name;
	}

	public List<String> getPhotoList() {
		return photoList;
	}

	public List<Comment> getComment_list() {
		return comment_list;
	}

	public List<User> getLikeUserList() {
		return likeUserList;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public List<Tag> getTagList() {
		return tagList;
	}

	@Override
	public boolean equals(Object object) {
		// Equality depends on post_id alone, so two posts with the same id but different content
		// compare equal; null or a non-Post argument gives false.
		return (object != null && object instanceof Post && post_id == ((Post) object).getPost_id());
	}

	protected List<Photo> photoListV2;

	public List<Photo> getPhotoListV2() {
		return photoListV2;
	}

	public void setPhotoListV2(List<Photo> photoListV2) {
		this.photoListV2 = photoListV2;
	}

	public boolean isVr(){
		return pano == 1;
	}

	public int getPano() {
		return pano;
	}

	public void setPano(int pano) {
		this.pano = pano;
	}

	public int getYear() {
		if(year>0){
			return  year;
		}
		Date date = generateOderDate();
		// When no Date can be built the field is left unchanged, so the caller gets the
		// non-positive value back and the next call tries again.
		if (null != date) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			setYear(calendar.get(Calendar.YEAR));
		}
		return year;
	}

	/**
	 * Returns null when orderType is neither 1 nor 2, when the chosen string fails Detect.isValid,
	 * or when parsing fails.
	 */
	private Date generateOderDate (){
		Date date = null;
		if (orderType == 1 && Detect.isValid(createTimeOriginal)) {
			try {
				// The formatter uses the device's default time zone, so the same text can land on
				// a different day near midnight on differently configured devices.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				date = sdf.parse(createTimeOriginal);
			} catch (ParseException e) {
			}
		} else if (orderType == 2 && Detect.isValid(takeTime)) {
			date = CommonUtils.getDateFromSecond(takeTime);
		}
		return date;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getMonth() {
		// Once a label passes Detect.isValid it is returned as is, even if orderType or the
		// timestamps change afterwards.
		if (Detect.isValid(month)) {
			return month;
		}
		Date date = generateOderDate();
		if (null != date) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Calendar.MONTH counts from 0, so adding 1 matches the cases below; a March date
			// gives 2, then 3, which selects R.string.Mar.
			int month = calendar.get(Calendar.MONTH) + 1;
			String monthStr = "";
			// Resolving the names needs the application context from LocationApplication.
			switch (month) {
			case 1:
				// 一月
				monthStr = LocationApplication.getContext().getString(
						R.string.Jan);
				break;
			case 2:
				// 二月
				monthStr = LocationApplication.getContext().getString(
						R.string.Feb);
				break;
			case 3:
				// 三月
				monthStr = LocationApplication.getContext().getString(
						R.string.Mar);
				break;
			case 4:
				// 四月
				monthStr = LocationApplication.getContext().getString(
						R.string.Apr);
				break;
			case 5:
				// 五月
				monthStr = LocationApplication.getContext().getString(
						R.string.May);
				break;
			case 6:
				// 六月
				monthStr = LocationApplication.getContext().getString(
						R.string.Jun);
				break;
			case 7:
				// 七月
				monthStr = LocationApplication.getContext().getString(
						R.string.Juy);
				break;
			case 8:
				// 八月
				monthStr = LocationApplication.getContext().getString(
						R.string.Aug);
				break;
			case 9:
				// 九月
				monthStr = LocationApplication.getContext().getString(
						R.string.Sep);
				break;
			case 10:
				// 十月
				monthStr = LocationApplication.getContext().getString(
						R.string.Oct);
				break;
			case 11:
				// 十一月
				monthStr = LocationApplication.getContext().getString(
						R.string.Nov);
				break;
			case 12:
				// 十二月
				monthStr = LocationApplication.getContext().getString(
						R.string.Dec);
				break;
			}
			// Storing the localized label lets later calls skip the resource lookup.
			setMonth(monthStr);
		}
		return this.month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		if (Detect.isValid(day)) {
			return day;
		}
		Date date = generateOderDate();
		if (null != date) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Pads to two digits, so the fifth day becomes "05" and the twentieth stays "20".
			setDay(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
		}
		return this.day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getCreateTimeOriginal() {
		return createTimeOriginal;
	}

	public void setCreateTimeOriginal(String createTimeOriginal) {
		this.createTimeOriginal = createTimeOriginal;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

}
