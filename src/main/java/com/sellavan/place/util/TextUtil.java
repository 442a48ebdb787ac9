/*
 * Builds styled, clickable SpannableString texts for the app's views: comment lines, follow
 * counts, notices, pick counts, thoughts with tags and @ mentions, and the agreement link. Each
 * builder joins its parts into one string. It then places spans using the running lengths of those
 * parts as boundaries, so a span's range stays correct only while the parts are joined in the same
 * order. Click spans open screens through IntentConst with the given context, and colors come from
 * the application context's resources. The public ellipsizeThought methods first cut a thought to
 * fit a line count, measuring it with the TextView's own paint, and then set the result on the
 * view.
 */
package com.sellavan.place.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.entity.Comment;
import com.sellavan.place.entity.Notice;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.entity.Tag;
import com.sellavan.place.entity.User;
import com.sellavan.place.param.CheckMailParam;

import java.util.List;

public class TextUtil {

	/**
	 * Builds a comment as an optional nick, an optional reply word and reply nick, then the
	 * content. In the list view (isCommentView false), a positive user id puts the author's nick
	 * first and a full-width colon before the content. In the comment view the nick is never
	 * included, and the colon appears only after a reply target. Example, list view, nick Ann,
	 * comment hi, no reply: the text is Ann：hi, with Ann clickable over 0 to 3 and the content
	 * colored over 3 to 6.
	 */
	public static SpannableString generateCommentText(final Comment commentEntity, boolean isCommentView, final Context context) {
		int color_user = LocationApplication.getContext().getResources()
				.getColor(R.color.THEME_COLOR);// user color style
		int color_comment_outside = LocationApplication.getContext()
				.getResources()
				.getColor(R.color.THEME_COLOR_FONT_DARKER_GREY);
		int color_comment_inCommentView = LocationApplication.getContext()
				.getResources()
				.getColor(R.color.THEME_COLOR_FONT_DARKER_GREY);

		String text_must_userName = "";
		String text_replay = "";
		String replyNick = "";
		String commentContent = "";
		ForegroundColorSpan commentContentColorSpan;

		if(!isCommentView){
			//评论显示在列表中
			if(commentEntity.getReplyUserId()>0){
				// In the list view the reply word is padded on both sides because a nick precedes
				// it.
				text_replay = " "+LocationApplication.getContext().getString(R.string.text_replay)+" ";
				replyNick = commentEntity.getReplyUserNick();
			}
			if(commentEntity.getUser_id()>0){
				commentContent = "："+commentEntity.getComment();
				text_must_userName = commentEntity.getNick();

			}else{
				commentContent = commentEntity.getComment();
			}
			commentContentColorSpan = new ForegroundColorSpan(color_comment_outside);
		}else{//评论显示在评论列表中
			if(commentEntity.getReplyUserId()>0){
				// In the comment view the text starts with the reply word, so it only gets a
				// trailing space.
				text_replay = LocationApplication.getContext().getString(R.string.text_replay)+" ";
				replyNick = commentEntity.getReplyUserNick();
				commentContent = "："+commentEntity.getComment();
			}else{
				commentContent = commentEntity.getComment();
			}
			commentContentColorSpan = new ForegroundColorSpan(color_comment_inCommentView);
		}

		SpannableString sscontent = new SpannableString(text_must_userName+text_replay+replyNick+commentContent);

		ClickableSpan userClickSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(color_user);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				//UserInfo information
				IntentConst.startUserCenter(context,commentEntity.getUser_id());
			}
		};
		// The author's nick span exists only when the list view put a nick first; tapping it opens
		// the author's user center by id.
		if(Detect.isValid(text_must_userName)){
			sscontent.setSpan(userClickSpan, 0, text_must_userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// The reply nick span starts right after the reply word and ends where the content begins;
		// tapping it opens the reply target's user center by id.
		if(Detect.isValid(text_replay)){
			sscontent.setSpan(commentContentColorSpan, text_must_userName.length(), (text_must_userName+text_replay).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sscontent.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(color_user);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					//UserInfo information,
					IntentConst.startUserCenter(context, commentEntity.getReplyUserId());
				}
			}, (text_must_userName+text_replay).length(), (text_must_userName+text_replay+replyNick).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// The content color runs from the end of the reply nick to the end of the whole text.
		sscontent.setSpan(commentContentColorSpan, (text_must_userName+text_replay+replyNick).length(), (text_must_userName+text_replay+replyNick+commentContent).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// @ mentions are searched in the whole built text, nicks included. One CheckMailParam over
		// that text is reused for every match. A match is skipped when checkNick returns true or
		// getBegin is negative; otherwise its span runs from getBegin to getOffset.
		List<String> newsList = RegexUtil.matchAtList(sscontent.toString());
		if(Detect.isValid(newsList)){
			int num = 0;
			CheckMailParam checkmail=new CheckMailParam(0,sscontent.toString());
			for (final String match : newsList) {
				//Detect
				boolean check=checkmail.checkNick(match);
				if(checkmail.getBegin()<0||check)
					continue;

				ClickableSpan atUserSpan = new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(color_user);
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {
						// Mentions open the user center by nick, since no id is known for them.
						IntentConst.startUserCenterWithNick(context,match);
					}
				};
				sscontent.setSpan(atUserSpan, checkmail.getBegin(), checkmail.getOffset(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				num ++;
				// At most 20 mention spans are added; any further matches stay plain.
				if(num >= 20){
					break;
				}
			}
		}

		return sscontent;
	}

	/**
	 * Builds followed label, followed count, follower label and follower count as four click
	 * spans, with labels grey and counts black. The first two spans open the user list in mode 1
	 * and the last two in mode 2. Counts become decimal text by concatenation, so a count span's
	 * width is its digit count: with followedNum 12, the second span runs from the label length to
	 * that length plus 2.
	 */
	public static SpannableString generateFollowText(final User user, int followedNum, int followerNum, final Context context){
		int color_user = LocationApplication.getContext().getResources()
				.getColor(R.color.THEME_COLOR_FONT_BLACK);// user color style
		int color_slash = LocationApplication.getContext().getResources()
				.getColor(R.color.THEME_COLOR_FONT_GREY);

		String text_followed = LocationApplication.getContext().getString(R.string.text_userlist_followed)+"  ";
		String text_follower = "   |   "+LocationApplication.getContext().getString(R.string.text_userlist_follower)+"  ";

		SpannableString sscontent = new SpannableString(text_followed+followedNum+text_follower+followerNum);

		ClickableSpan followedTextSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(color_slash);
				ds.setUnderlineText(false);
			}
			@Override
			public void onClick(View widget) {
				// 1: followed list, 2: follower list
				IntentConst.startUserList(context,1,user);
			}
		};
		sscontent.setSpan(followedTextSpan, 0, text_followed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ClickableSpan followedNumSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(color_user);
				ds.setUnderlineText(false);
			}
			@Override
			public void onClick(View widget) {
				IntentConst.startUserList(context,1,user);
			}
		};
		sscontent.setSpan(followedNumSpan, (text_followed).length(), (text_followed+followedNum).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ClickableSpan followerTextSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(color_slash);
				ds.setUnderlineText(false);
			}
			@Override
			public void onClick(View widget) {
				IntentConst.startUserList(context,2,user);
			}
		};
		// The follower label span includes the "   |   " separator, so tapping the bar also opens
		// the follower list.
		sscontent.setSpan(followerTextSpan, (text_followed+followedNum).length(), (text_followed+followedNum+text_follower).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ClickableSpan followerNumSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(color_user);
				ds.setUnderlineText(false);
			}
			@Override
			public void onClick(View widget) {
				IntentConst.startUserList(context,2,user);
			}
		};
		sscontent.setSpan(followerNumSpan, (text_followed+followedNum+text_follower).length(), (text_followed+followedNum+text_follower+followerNum).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sscontent;
	}

	/**
	 * Returns null for a null notice. Type 6 is a system notice about a pick, with or without a
	 * place. Every other type is an operator notice: the operator's clickable nick, an action
	 * phrase, optional content, and the creation time prefixed with two spaces.
	 */
	public static SpannableString generateReplyNotice(final Notice notice, final Context context){
		int color_user = LocationApplication.getContext().getResources()
				.getColor(R.color.THEME_COLOR_FONT_BLACK);// user color style
		int color_slash = LocationApplication.getContext().getResources()
				.getColor(R.color.THEME_COLOR_FONT_DARK_GREY);
		int theme_color = LocationApplication.getContext().getResources().getColor(R.color.THEME_COLOR);

		SpannableString sscontent = null;

		if(notice == null){
			return sscontent;
		}

		String text_must_userName = "";
		String text_must_operate = "";
		String text_replay = "";
		String text_must_noticeContent = "";
		String text_createtime = "";

		if(notice.getNoticeType() == 6){
			// With a place id above 0, the place name sits between the begin and end phrases and
			// is clickable. Without one, text_replay stays empty and no place span is set.
			if(notice.getPoiId()>0){
				text_must_userName = LocationApplication.getContext().getString(R.string.text_sysnotice_chosen_begin)+" ";
				text_replay = notice.getPoiName();
				text_must_noticeContent = " "+LocationApplication.getContext().getString(R.string.text_sysnotice_chosen_end);
			}else{
				text_must_userName = LocationApplication.getContext().getString(R.string.text_sysnotice_chosen_without_poi_begin);
				text_replay = "";
				text_must_noticeContent = LocationApplication.getContext().getString(R.string.text_sysnotice_chosen_without_poi_end);
			}
			text_createtime = "  "+notice.getCreateTime();
			sscontent = new SpannableString(text_must_userName+text_replay+text_must_noticeContent+text_createtime);
			sscontent.setSpan(new ForegroundColorSpan(color_slash), 0, text_must_userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(notice.getPoiId()>0){
				sscontent.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(theme_color);
						ds.setUnderlineText(false);
					}
					@Override
					public void onClick(View widget) {
						// A Poi is built from the notice's place id, name and location to open its
						// detail screen.
						IntentConst.startPoiDetail(context, new Poi(notice.getPoiId(),notice.getPoiName(),notice.getLocation()));
					}
				}, text_must_userName.length(), (text_must_userName+text_replay).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// One grey span covers the end phrase and the time together.
			sscontent.setSpan(new ForegroundColorSpan(color_slash), (text_must_userName+text_replay).length(), (text_must_userName+text_replay+text_must_noticeContent+text_createtime).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			// operator notice: nick, action, content and time
			text_must_userName = notice.getOperatorNick();

			// Types 1, 2, 3, 4, 8, 9 and 10 each choose an action phrase. Any other type leaves it
			// empty, so the nick is followed directly by the time.
			if(notice.getNoticeType() == 1){
				text_must_operate = " "+LocationApplication.getContext().getString(R.string.notice_liked);
			}else if(notice.getNoticeType() == 2){
				text_must_operate = " "+LocationApplication.getContext().getString(R.string.notice_comment)+"： ";
			}else if(notice.getNoticeType() == 4){
				text_must_operate = " "+LocationApplication.getContext().getString(R.string.notice_reply)+"： ";
			}else if(notice.getNoticeType() == 3){
				text_must_operate = " "+LocationApplication.getContext().getString(R.string.notice_followed);
			}else if(notice.getNoticeType() == 8){
				text_must_operate = " "+LocationApplication.getContext().getString(R.string.notice_at_comment)+"： ";
			}else if(notice.getNoticeType() == 9){
				text_must_operate = " "+LocationApplication.getContext().getString(R.string.notice_at_post);
			}else if(notice.getNoticeType() == 10){
				text_must_operate = " "+LocationApplication.getContext().getString(R.string.notice_tag_mark);
			}

			// Content is shown only for types 2, 4 and 8, the ones whose phrase ends in a colon.
			if(notice.getNoticeType()==2 || notice.getNoticeType()==4 || notice.getNoticeType()==8){
				text_must_noticeContent = notice.getContent();
			}
			text_createtime = "  "+notice.getCreateTime();

			sscontent = new SpannableString(text_must_userName+text_must_operate+text_must_noticeContent+text_createtime);
			sscontent.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(theme_color);
					ds.setUnderlineText(false);
				}
				@Override
				public void onClick(View widget) {
					IntentConst.startUserCenter(context,notice.getOperatorId());
				}
			}, 0, text_must_userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			sscontent.setSpan(new ForegroundColorSpan(color_slash), text_must_userName.length(), (text_must_userName+text_must_operate).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// When the content is empty, this black span has zero width.
			sscontent.setSpan(new ForegroundColorSpan(color_user), (text_must_userName+text_must_operate).length(), (text_must_userName+text_must_operate+text_must_noticeContent).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sscontent.setSpan(new ForegroundColorSpan(color_slash), (text_must_userName+text_must_operate+text_must_noticeContent).length(), sscontent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sscontent;
	}

	/**
	 * Shows pickNum/memberNum in white, then two spaces and the text. The text part is in the dark
	 * theme color when pickNum is above 0 and grey at 0 or below. For 3 and 10 the first span
	 * covers 3/10 (0 to 4) and the second runs from 4 to the end.
	 */
	public static SpannableString generatePickNum(int pickNum, int memberNum, String text){
		int color_white = LocationApplication.getContext().getResources().getColor(R.color.white);
		int color_theme_dark = LocationApplication.getContext().getResources().getColor(R.color.THEME_COLOR_DARK);
		int color_theme_gray = LocationApplication.getContext().getResources().getColor(R.color.THEME_COLOR_FONT_GREY);
		String beginStr = pickNum+"/"+memberNum;
		String endStr = "  "+text;
		SpannableString sscontent = new SpannableString(beginStr+endStr);
		sscontent.setSpan(new ForegroundColorSpan(color_white), 0, beginStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(pickNum>0){
			sscontent.setSpan(new ForegroundColorSpan(color_theme_dark), beginStr.length(), sscontent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			sscontent.setSpan(new ForegroundColorSpan(color_theme_gray), beginStr.length(), sscontent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return sscontent;
	}

	public  static SpannableString generateThought(String content, final List<Tag> tagList, final Context context){
		final int theme_color = LocationApplication.getContext().getResources().getColor(R.color.THEME_COLOR);
		SpannableString sscontent = new SpannableString(content);

		int start = 0;
		int num = 0;
		// Tag links are made only when tagList is non-empty; @ mentions below are linked either
		// way.
		if(Detect.isValid(tagList)){
			List<String> newsList = RegexUtil.matchTagList(content);
			if(Detect.isValid(newsList)){
				for (final String match : newsList) {
					// matchTagList yields names without the #, so it is put back to find the
					// occurrence. Searching from the end of the previous match maps a repeated tag
					// to successive occurrences, and a name not found after that point gets no
					// span.
					String matchTag = "#"+match;
					int index = content.indexOf(matchTag, start);
					if(index<0)
						continue;
					start = index+matchTag.length();

					ClickableSpan atUserSpan = new ClickableSpan() {
						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(theme_color);
							ds.setUnderlineText(false);
						}

						@Override
						public void onClick(View widget) {
							// The Tag is looked up by name in tagList at click time; with no
							// matching name the click does nothing.
							for(Tag tag:tagList){
								if(match.equals(tag.getTagName())){
									IntentConst.startTagPost(context, tag);
									break;
								}
							}
						}
					};
					sscontent.setSpan(atUserSpan, index, index+matchTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					num ++;
					// At most 50 tag spans are added.
					if(num >= 50){
						break;
					}
				}
			}
		}

		List<String> newsList = RegexUtil.matchAtList(content);
		// The counter is reset so mentions get their own limit of 20, using the same
		// CheckMailParam rule as in comments.
		num = 0;
		if(Detect.isValid(newsList)){
			CheckMailParam checkmail=new CheckMailParam(0,content);
			for (final String match : newsList) {
				//Detect
				boolean check=checkmail.checkNick(match);
				if(checkmail.getBegin()<0||check)
					continue;

				ClickableSpan atUserSpan = new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(theme_color);
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {
						IntentConst.startUserCenterWithNick(context,match);
					}
				};
				sscontent.setSpan(atUserSpan, checkmail.getBegin(), checkmail.getOffset(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				num ++;
				if(num >= 20){
					break;
				}
			}
		}

		return sscontent;
	}

	/**
	 * The width is the screen width minus the horizontal margin on both sides. The cut text is
	 * rebuilt with tag and mention links before being set. Returns true only when the text was cut
	 * and an ellipsis added.
	 */
	public static boolean ellipsizeThought(TextView textView, String thought, List<Tag> tagList, int maxLines, Context context){

		int TEXT_WIDTH = CommonUtils.getDisplayMetrics().widthPixels-LocationApplication.getContext().getResources().getDimensionPixelSize(R.dimen.margin_horizontal)*2;
		Pair<Boolean, String> pair = ellipsizeThought(textView, thought, maxLines, TEXT_WIDTH);

		textView.setText(generateThought(pair.second, tagList, context));
		return pair.first;
	}

	/**
	 * Ellipsizes the thought to fit the user center layout.
	 *
	 * @return whether the text was shortened
	 */
	public static boolean ellipsizeThoughtUserCenter(TextView textView, String thought, int maxLines){

		// This width also subtracts the width_usercenter_date and margin_date_right sizes. The
		// result is set as plain text without links.
		int TEXT_WIDTH = CommonUtils.getDisplayMetrics().widthPixels- LocationApplication.getContext().getResources().getDimensionPixelSize(R.dimen.margin_horizontal)*2
				-LocationApplication.getContext().getResources().getDimensionPixelSize(R.dimen.width_usercenter_date)-LocationApplication.getContext().getResources().getDimensionPixelSize(R.dimen.margin_date_right);
		Pair<Boolean, String> pair = ellipsizeThought(textView, thought, maxLines, TEXT_WIDTH);

		textView.setText(""+pair.second);
		return pair.first;
	}

	/**
	 * Cuts the thought so that it fits into maxLines lines of TEXT_WIDTH pixels,
	 * leaving room for the "show all" label on the last line.
	 */
	private static Pair<Boolean, String> ellipsizeThought(TextView textView, String thought, int maxLines, int TEXT_WIDTH){
		boolean makeTextShort = false;

		// The view is also capped at maxLines, and its own paint is used so measurements match the
		// drawn font.
		textView.setMaxLines(maxLines);
		TextPaint textPaint = textView.getPaint();
		int width_show_all = LocationApplication.getContext().getResources().getDimensionPixelSize(R.dimen.width_show_all);

		// The candidate line is thought.substring(start, offset); offset normally moves one
		// character per step, simulating wrapping line by line.
		int offset = 1;
		int start = 0;
		final String ELLIPSIZE = "...";
		String ellipsizeText = "";
		boolean ellipsizeTextFlag = false;
		int lines = 1;
		boolean firstEntryMaxLine = true;
		// Text that fits one line and has no newline is returned unchanged, with false.
		if(textPaint.measureText(thought)<=TEXT_WIDTH && !thought.contains("\n")){
			//too short, no need to ellipsize
		}else{
			boolean isNewLine = false;
			boolean firstIgnore = false;
			// At most 1000 steps are taken; if none of them cuts the text, it is returned
			// unchanged.
			for(int i=0;i<1000;i++){
				if(offset > thought.length()){
					break;
				}
				ellipsizeText = thought.substring(start, offset);
				float measureTextLength = textPaint.measureText(ellipsizeText);
			    if(measureTextLength<=TEXT_WIDTH){
			    	// A newline that fits ends the line. Right after a soft wrap it is consumed
			    	// without counting another line. On the last allowed line, the text is cut
			    	// before it and the ellipsis added. Otherwise a line is counted and the next
			    	// line starts after it.
			    	if(ellipsizeText.charAt(ellipsizeText.length()-1)=='\n'){
			    		if(isNewLine){
			    			firstIgnore=true;
			    			start=offset;
			    			offset++;
			    			continue;
			    		}
			    		if(lines==maxLines){
			    			thought=thought.substring(0, offset-1);
			    			thought = thought + ELLIPSIZE;
							makeTextShort = true;
							break;
			    		}else{
			    			lines++;
			    			start=offset;
			    			offset++;
			    			continue;
			    		}
			    	}else if(" ".equals(ellipsizeText) && isNewLine){
		    			if(!firstIgnore){
		    				start=offset;
			    			offset++;
			    			continue;
		    			}
		    		}
					isNewLine = false;
					firstIgnore=false;
					if(lines==maxLines){
						// On first reaching the last line: if the rest of the text fits there and
						// has no newline, nothing needs cutting and the loop stops.
						if(firstEntryMaxLine){
							String leftStr = thought.substring(start, thought.length());
							float lineMaxWidth = textPaint.measureText(leftStr);
							if(lineMaxWidth>TEXT_WIDTH || leftStr.contains("\n")){
								firstEntryMaxLine=false;
							}else{
								break;
							}
						}
						// On the last line, the cut backs off one character at a time until line
						// width plus show-all width plus ellipsis width fits, then cuts there.
						// Example with TEXT_WIDTH 300, show-all 60 and ellipsis 12: a 250 px
						// prefix gives 310, so it backs off. 235 gives 295, but 307 with the
						// ellipsis, so it backs off again. 220 gives 292 with the ellipsis, so the
						// text is cut there and ... appended.
						if(measureTextLength+width_show_all>TEXT_WIDTH){
							offset--;
							ellipsizeTextFlag = true;
						}else{
							if(offset == thought.length()-1){
								break;
							}else if(measureTextLength+width_show_all+textPaint.measureText(ELLIPSIZE)<TEXT_WIDTH){
								if(ellipsizeTextFlag){
									thought=thought.substring(0, offset);
					    			thought = thought + ELLIPSIZE;
									makeTextShort = true;
									break;
								}else{
									// While nothing has overflowed yet, the last line keeps
									// growing.
									offset++;
								}
							}else{
								offset--;
								ellipsizeTextFlag = true;
							}
						}
					}else{
						offset++;
					}
				}else{
					// The prefix overflowed, so its last character begins a new line. offset is
					// kept, so the next step measures that character alone.
					start = offset-1;
					lines++;
					isNewLine = true;
				}

				// The text ran out without a cut, so makeTextShort stays false here.
				if(offset>thought.length()){
					if(measureTextLength+width_show_all>TEXT_WIDTH){
						thought=thought+"\n";// no room left for the "show all" label, move it to the next line
					}
		    		break;
		    	}
				// Wrapping past maxLines stops the scan with the text uncut.
				if(lines>maxLines){
					break;
				}
			}
		}

		return new Pair<Boolean, String>(makeTextShort, thought);
	}

	/**
	 * Makes the first occurrence of the link phrase inside the agreement text clickable, opening
	 * the user protocol screen. If the phrase is absent, the text is returned without a span.
	 */
	public static SpannableString generateAgreement(Context context){


		int color_link = LocationApplication.getContext().getResources().getColor(R.color.THEME_COLOR_FONT_DARK_GREY);

		int begin=0;
		final String userAgreement=context.getString(R.string.text_userAgreement);
		final String agreementLink=context.getString(R.string.text_userAgreementLink);
		SpannableString sscontent = new SpannableString(userAgreement);

		begin = userAgreement.indexOf(agreementLink, begin);
		if(begin>=0){
			sscontent.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(color_link);
					ds.setUnderlineText(false);
				}
						@Override
						public void onClick(View widget) {
							IntentConst.startUserProtocal(context);
						}
			}, begin, begin+agreementLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}


		return  sscontent;
	}

}
