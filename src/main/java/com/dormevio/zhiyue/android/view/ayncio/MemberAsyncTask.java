/*
 * Runs member-account requests against ZhiyueModel and reports each outcome through a callback.
 * Each public method builds one task, attaches the caller's callback and calls execute. The task's
 * query step calls the ZhiyueModel method of the same name. Its return value, or the exception it
 * threw, is then handed to the callback. Verify, set-password, change-password and bind reach
 * handle(Exception, ActionMessage), create reaches handle(Exception, AppStartup), and send-SMS,
 * confirm and check use the callback types of GenericAsyncTask or ActionTask. All tasks share the
 * zhiyueModel field, which is set once in the constructor.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessageWithToken;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

public class MemberAsyncTask {

	/**
	 * Read by every inner and anonymous task when its query runs.
	 */
	final ZhiyueModel zhiyueModel;

	public MemberAsyncTask(ZhiyueModel zhiyueModel) {
		super();
		this.zhiyueModel = zhiyueModel;
	}

	public void memberSendSms(final int type, final String phone,
			final String send, final String voiceCode,
			GenericAsyncTask.Callback callback) {
		new GenericAsyncTask<VoSendSmsResult>() {

			@Override
			protected void query(GenericAsyncTask<VoSendSmsResult>.Result result)
					throws Exception {
				// The exception is stored in result.e instead of leaving query, so the callback
				// receives it as data; count becomes 1 only when the model call returns without
				// throwing.
				try {
					result.result = zhiyueModel.memberSendSms(type, phone,
							send, voiceCode);
					result.count = 1;
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	public void memberVerify(final String phone, final String code,
			Callback callback) {
		new MemberVerifyTask(phone, code).setCallback(callback).execute();
	}

	public void memberSetPwd(final String phone, final String code,
			final String password, Callback callback) {
		new MemberSetPwdTask(phone, code, password).setCallback(callback)
				.execute();
	}

	public void memberChgPwd(final String old, final String password,
			Callback callback) {
		new MemberChgPwdTask(old, password).setCallback(callback).execute();
	}

	/**
	 * MemberCreateTask is an AppStartupTask, so the outcome arrives through handle(Exception,
	 * AppStartup) and the ActionMessage overload is not called.
	 */
	public void memberCreate(final String phone, final String nick,
			final String password, final String code, String avatar,
			boolean navi, boolean fixNav, Callback callback) {
		new MemberCreateTask(phone, nick, password, code, avatar, navi, fixNav)
				.setCallback(callback).execute();
	}

	/**
	 * Bind is an ActionMessage task, so on success the callback's ActionMessage argument is the
	 * ActionMessageWithToken returned by the model.
	 */
	public void memberBind(final String phone, final String nick,
			final String password, final String code, final String targetId,
			boolean navi, boolean fixNav, Callback callback) {
		new MemberBindTask(phone, nick, password, code, targetId, navi, fixNav)
				.setCallback(callback).execute();
	}

	/**
	 * Same catch-and-store pattern as memberSendSms, but it yields an AppStartup and reports to a
	 * GenericAsyncTask.Callback, not to this class's Callback.
	 */
	public void memberConfirm(final String nick, final String password,
			final String code, final String avatar, final boolean navi, final boolean fixNav,
			GenericAsyncTask.Callback callback) {
		new GenericAsyncTask<AppStartup>() {

			@Override
			protected void query(GenericAsyncTask<AppStartup>.Result result) throws Exception {
				try {
					result.result = zhiyueModel.memberConfirm(nick, password,
							code, avatar, navi, fixNav);
					result.count = 1;
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * No exception is caught here, so anything memberCheck throws leaves query.
	 */
	public void memberCheck(final String code, ActionTask.ActionCallback callback) {
		new ActionTask() {

			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.memberCheck(code);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Implementers must supply both handle overloads, but each task class calls only one of them;
	 * onBegin comes from onPreExecute.
	 */
	public static interface Callback {

		void onBegin();

		void handle(Exception e, ActionMessage vo);

		void handle(Exception e, AppStartup resp);

	}

	/**
	 * Holds the callback and by default delivers result.message to it. setCallback returns this so
	 * creation, wiring and execute chain in one expression. A null callback is allowed and skips
	 * every notification.
	 */
	private abstract class Task extends AsyncTask<Void, Void, Result> {
		Callback callback;

		public Task setCallback(Callback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}

		@Override
		protected void onPostExecute(Result result) {
			// result is never null here because both doInBackground implementations always return
			// a new Result.
			if (callback != null)
				callback.handle(result.e, result.message);
		}
	}

	private abstract class ActionMessageTask extends Task {
		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			// A failure is printed and stored, so doInBackground still returns a Result, with
			// message null and e set.
			try {
				result.message = query();
			} catch (Exception e) {
				e.printStackTrace();
				result.e = e;
			}
			return result;
		}

		protected abstract ActionMessage query() throws Exception;
	}

	private abstract class AppStartupTask extends Task {
		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				result.appStartup = query();
			} catch (Exception e) {
				e.printStackTrace();
				result.e = e;
			}
			return result;
		}

		/**
		 * Replaces the base delivery without calling super, so only the AppStartup overload is
		 * used; result.message stays null for these tasks.
		 */
		@Override
		protected void onPostExecute(Result result) {
			if (callback != null)
				callback.handle(result.e, result.appStartup);
		}

		protected abstract AppStartup query() throws Exception;
	}

	/**
	 * Carries data from doInBackground to onPostExecute: ActionMessageTask fills message,
	 * AppStartupTask fills appStartup, and either one sets e on failure.
	 */
	public static class Result {
		public ActionMessage message;
		public Exception e;

		public AppStartup appStartup;
	}

	/**
	 * Each concrete task keeps its arguments in final fields and passes them unchanged to the
	 * model in query.
	 */
	private class MemberVerifyTask extends ActionMessageTask {
		final String phone;
		final String code;

		private MemberVerifyTask(String phone, String code) {
			super();
			this.phone = phone;
			this.code = code;
		}

		@Override
		protected ActionMessage query() throws Exception {
			return zhiyueModel.memberVerify(phone, code);
		}
	}

	private class MemberSetPwdTask extends ActionMessageTask {
		final String phone;
		final String code;
		final String password;

		private MemberSetPwdTask(String phone, String code, String password) {
			super();
			this.phone = phone;
			this.code = code;
			this.password = password;
		}

		@Override
		protected ActionMessage query() throws Exception {
			return zhiyueModel.memberSetPwd(phone, code, password);
		}
	}

	private class MemberChgPwdTask extends ActionMessageTask {
		final String old;
		final String password;

		private MemberChgPwdTask(String old, String password) {
			super();
			this.old = old;
			this.password = password;
		}

		@Override
		protected ActionMessage query() throws Exception {
			return zhiyueModel.memberChgPwd(old, password);
		}
	}

	private class MemberCreateTask extends AppStartupTask {
		final String phone;
		final String nick;
		final String password;
		final String code;
		final String avatar;
		final boolean navi;
		final boolean fixNav;

		private MemberCreateTask(String phone, String nick, String password,
				String code, String avatar, boolean navi, boolean fixNav) {
			super();
			this.phone = phone;
			this.nick = nick;
			this.password = password;
			this.code = code;
			this.avatar = avatar;
			this.navi = navi;
			this.fixNav = fixNav;
		}

		@Override
		protected AppStartup query() throws Exception {
			return zhiyueModel.memberCreate(phone, nick, password, code,
					avatar, navi, fixNav);
		}
	}

	private class MemberBindTask extends ActionMessageTask {
		final String phone;
		final String nick;
		final String password;
		final String code;
		final boolean navi;
		final boolean fixNav;
		final String targetId;

		private MemberBindTask(String phone, String nick, String password,
				String code, String targetId, boolean navi, boolean fixNav) {
			super();
			this.phone = phone;
			this.nick = nick;
			this.password = password;
			this.code = code;
			this.navi = navi;
			this.fixNav = fixNav;
			this.targetId = targetId;
		}

		/**
		 * ActionMessageWithToken is a narrower return type, which this override may declare
		 * because it is a subtype of ActionMessage, so the object reaches the ActionMessage
		 * callback without a cast.
		 */
		@Override
		protected ActionMessageWithToken query() throws Exception {
			return zhiyueModel.memberBind(phone, nick, password, code,
					targetId, navi, fixNav);
		}
	}

}
