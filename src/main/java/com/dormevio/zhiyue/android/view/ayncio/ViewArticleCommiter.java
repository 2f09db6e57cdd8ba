/*
 * Reports an article view by passing a stamp (type, source, article id, position) to
 * ZhiyueModel.viewArticle inside an Android AsyncTask. Callers build a ViewArticleStamp with one
 * of the static builders. Each builder fixes a one-letter type code and turns an enum source into
 * its string code. The caller then passes the stamp and the model to the constructor and executes
 * the task. doInBackground turns the outcome into a status code: 0 for success, -1 for
 * HttpException, -2 for DataParserException.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import org.apache.http.HttpException;

public class ViewArticleCommiter extends AsyncTask<Void, Void, Integer> {
	/**
	 * Same code as ArticleClip.HOME_PAGE and SearchClip.HOME_PAGE.
	 */
	public static final String AppPortalItemSource = "103";

	/**
	 * The fields are public and are read only when doInBackground runs, so any change made to a
	 * stamp before the task runs is what gets sent.
	 */
	public static class ViewArticleStamp {

		public ViewArticleStamp(String type, String source, String articleId,
				int position) {
			this.type = type;
			this.source = source;
			this.articleId = articleId;
			this.position = position;
		}

		/**
		 * Each builder writes one of these codes into type; clip and pin stamps draw on the same
		 * ArticleClip sources and differ only in this letter.
		 */
		public static final String TYPE_CLIP = "c";
		public static final String TYPE_PIN = "t";
		public static final String TYPE_HEADLINE = "h";
		public static final String TYPE_COLLECTION = "s";
		public static final String TYPE_OTHER = "o";
		public static final String TYPE_SEARCH = "g"; // search
		public static final String TYPE_ENTITY_JUMP = "l"; // link jump

		public String type;
		public String source;
		public String articleId;
		public int position;

	}

	/**
	 * Used by every builder overload without a position parameter, so it cannot be told apart from
	 * a real position 0 passed to the other overloads.
	 */
	public static final int INVALID_POSITION = 0;

	final ViewArticleStamp viewArticleStamp;
	final ZhiyueModel zhiyueModel;

	/**
	 * The enum overloads call source.getValue(), so a null enum throws NullPointerException here;
	 * the String overloads store the source as given, null included.
	 */
	public static ViewArticleStamp buildClipArticleStamp(ArticleClip source,
			String articleId, int position) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_CLIP,
				source.getValue(), articleId, position);
	}

	public static ViewArticleStamp buildClipArticleStamp(String source,
			String articleId, int position) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_CLIP, source,
				articleId, position);
	}

	public static ViewArticleStamp buildPinArticleStamp(ArticleClip source,
			String articleId, int position) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_PIN,
				source.getValue(), articleId, position);
	}

	public static ViewArticleStamp buildPinArticleStamp(String source,
			String articleId, int position) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_PIN, source,
				articleId, position);
	}

	public static ViewArticleStamp buildHeadLineArticleStamp(String source,
			String articleId, int position) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_HEADLINE, source,
				articleId, position);
	}

	public static ViewArticleStamp buildHeadLineArticleStamp(
			HeadLineClip source, String articleId, int position) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_HEADLINE,
				source.getValue(), articleId, position);
	}

	public static ViewArticleStamp buildCollectionArticleStamp(
			String collectionId, String articleId, int position) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_COLLECTION,
				collectionId, articleId, position);
	}

	public static ViewArticleStamp buildOtherArticleStamp(OtherEntry source,
			String articleId, int position) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_OTHER,
				source.getValue(), articleId, position);
	}

	public static ViewArticleStamp buildClipArticleStamp(ArticleClip source,
			String articleId) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_CLIP,
				source.getValue(), articleId, INVALID_POSITION);
	}

	public static ViewArticleStamp buildClipArticleStamp(String source,
			String articleId) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_CLIP, source,
				articleId, INVALID_POSITION);
	}

	public static ViewArticleStamp buildPinArticleStamp(ArticleClip source,
			String articleId) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_PIN,
				source.getValue(), articleId, INVALID_POSITION);
	}

	public static ViewArticleStamp buildPinArticleStamp(String source,
			String articleId) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_PIN, source,
				articleId, INVALID_POSITION);
	}

	public static ViewArticleStamp buildHeadLineArticleStamp(String source,
			String articleId) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_HEADLINE, source,
				articleId, INVALID_POSITION);
	}

	public static ViewArticleStamp buildHeadLineArticleStamp(
			HeadLineClip source, String articleId) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_HEADLINE,
				source.getValue(), articleId, INVALID_POSITION);
	}

	public static ViewArticleStamp buildCollectionArticleStamp(
			String collectionId, String articleId) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_COLLECTION,
				collectionId, articleId, INVALID_POSITION);
	}

	public static ViewArticleStamp buildOtherArticleStamp(OtherEntry source,
			String articleId) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_OTHER,
				source.getValue(), articleId, INVALID_POSITION);
	}

	/**
	 * Search stamps have no overload that takes a position, so they always carry INVALID_POSITION.
	 */
	public static ViewArticleStamp buildSearchArticleStamp(SearchClip source,
			String articleId) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_SEARCH,
				source.getValue(), articleId, INVALID_POSITION);
	}

	public static ViewArticleStamp buildSearchArticleStamp(String source,
			String articleId) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_SEARCH, source,
				articleId, INVALID_POSITION);
	}

	public static ViewArticleStamp buildEntityJump(String source,
			String articleId, int position) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_ENTITY_JUMP, source,
				articleId, position);
	}
	/**
	 * The enum's number goes into position; for example ARTICLE_LINK gives a stamp with type "l"
	 * and position 10014.
	 */
	public static ViewArticleStamp buildEntityJump(String source,
			String articleId, EntryJumpPosition position) {
		return new ViewArticleStamp(ViewArticleStamp.TYPE_ENTITY_JUMP, source,
				articleId, position.getValue());
	}

	/**
	 * These codes are ints because they fill the position field, not source.
	 */
	public enum EntryJumpPosition {

		ARTICLE_RECOMMEND(10013), // 帖子页面的相关推荐
		ARTICLE_LINK(10014), // 帖子页面正文中的链接
		ARTICLE_ADVERT(10015), // 帖子页面自带广告位
		ARTICLE_OTHERS(10016) // 帖子页面其他
		;

		private int value;

		EntryJumpPosition(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Enum constants are shared by the whole process, so setValue changes the code sent by
		 * every later stamp built from that constant; the same holds for the other enums here.
		 */
		public void setValue(int value) {
			this.value = value;
		}

	}

	public enum SearchClip {

		HOME_PAGE("103"), // 首页搜索
		FEED("1001"), // feed列表搜索
		MENU_ITEM("1004") // 首页的某一个item分类搜索
		;

		private String value;

		SearchClip(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * String codes written to source; 10013 to 10016 are absent here because EntryJumpPosition
	 * sends those as positions.
	 */
	public enum OtherEntry {

		MESSAGE_NOTICE("10000"), // 消息通知界面
		MY_POST("10001"), // （自己）我的发言
		MY_COMMENT("10002"), // （自己）我的评论
		MY_LIKE("10003"), // （自己）我的赞
		MY_CONTRIB("10004"), // （自己）我的投稿
		VIPCENTER_OTHER("10005"), // （自己）个人中心其他

		USER_POST("10006"), // （他人）他的发言
		USER_COMMENT("10007"), // （他人）他的评论
		USER_LIKE("10008"), // （他人）他的赞
		USER_CONTRIB("10009"), // （他人）他的投稿
		USER_GROUP("10010"), // 用户所在的圈子

		USER_SHOP("10011"), // 用户的店铺

		USER_INFO_OTHERS("10012"), // 个人信息其他来源

		SQUARE_ADVERT("10017"), // 发现界面的广告位

		OLD_CONTRIB("10018"); // 旧版本的投稿页面

		private String value;

		OtherEntry(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	public enum HeadLineClip {

		HOME_PAGE("100"), // 首页
		STREET("101"), // 周边
		GROUP("102")// 圈子
		;
		private String value;

		HeadLineClip(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}

	/**
	 * Used for both clip and pin stamps. Its codes match SearchClip's HOME_PAGE and FEED, so only
	 * the type letter separates a search view from a clip view with the same source.
	 */
	public enum ArticleClip {

		HOME_PAGE("103"), // 首页
		FEED("1001")// feed流
		;
		private String value;

		ArticleClip(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}

	/**
	 * Neither argument is checked; a null stamp or model fails only in doInBackground, with a
	 * NullPointerException that neither catch clause handles.
	 */
	public ViewArticleCommiter(ViewArticleStamp viewArticleStamp,
			ZhiyueModel zhiyueModel) {
		this.viewArticleStamp = viewArticleStamp;
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * For example, buildOtherArticleStamp(OtherEntry.MY_LIKE, id) sends type "o", source "10003"
	 * and position 0. Only the two caught exception types become negative codes; any other
	 * exception escapes.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		try {
			zhiyueModel.viewArticle(viewArticleStamp.type,
					viewArticleStamp.source, viewArticleStamp.articleId, "",
					viewArticleStamp.position);
		} catch (HttpException e) {
			return -1;
		} catch (DataParserException e) {
			return -2;
		}
		return 0;
	}

}
