/*
 * Application-wide singleton that owns the messaging engine and registers itself for its engine,
 * contacts, basic, custom-message and file callbacks. Incoming notifications are decoded and
 * republished as EventBus events (ChatEvent, CallEvent, RequestEvent, FileEvent, UserEvent,
 * RecallMsgEvent) for activities to consume, while ClientGlobalCache keeps per-contact chat
 * history. Outgoing text, images, files, recalls and call-control signals are sent through the
 * engine, and chat messages are then posted locally through the same path as received ones, so the
 * sender's own messages are cached and shown the same way. setEngine must be called before any
 * send method or file callback runs, since those dereference the engine without a null check.
 */
package com.mivetec.esf.videoChat;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Size;

import com.alibaba.fastjson.JSON;
import com.mivetec.esbasic.helpers.FileHelper;
import com.mivetec.esbasic.helpers.ImageHelper;
import com.mivetec.esbasic.helpers.StringHelper;
import com.mivetec.esbasic.helpers.TimeHelper;
import com.mivetec.esbasic.utils.AndroidUtil;
import com.mivetec.esbasic.utils.BufferUtils;
import com.mivetec.esf.videoChat.activity.LoginActivity;
import com.mivetec.esf.videoChat.activity.VideoCallActivity;
import com.mivetec.esf.videoChat.model.CallEvent;
import com.mivetec.esf.videoChat.model.ChatEvent;
import com.mivetec.esf.videoChat.model.ChatInfo;
import com.mivetec.esf.videoChat.model.ChatMessageType;
import com.mivetec.esf.videoChat.model.CommunicateMediaType;
import com.mivetec.esf.videoChat.model.CommunicateType;
import com.mivetec.esf.videoChat.model.Contract;
import com.mivetec.esf.videoChat.model.FileEvent;
import com.mivetec.esf.videoChat.model.FileMessage;
import com.mivetec.esf.videoChat.model.RecallMsgEvent;
import com.mivetec.esf.videoChat.model.RequestEvent;
import com.mivetec.esf.videoChat.model.UserEvent;
import com.mivetec.esf.videoChat.util.CommonHelper;
import com.mivetec.esf.videoChat.util.IntentUtils;
import com.mivetec.esf.videoChat.util.ToastUtils;
import com.mivetec.esframework.common.LogonResponse;
import com.mivetec.esframework.common.TransferingProject;
import com.mivetec.esframework.core.BasicEventListener;
import com.mivetec.esframework.core.ClientType;
import com.mivetec.esframework.core.ContactsEventListener;
import com.mivetec.esframework.core.EngineEventListener;
import com.mivetec.esframework.core.FileEventListener;
import com.mivetec.esframework.core.ICustomizeHandler;
import com.mivetec.esframework.core.IRapidPassiveEngine;
import com.mivetec.omcs.utils.SerializeHelper;

import de.greenrobot.event.EventBus;

import io.netty.buffer.ByteBuf;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.UUID;

public class OrayApplication extends Application implements
		EngineEventListener, ContactsEventListener, BasicEventListener,
		FileEventListener, ICustomizeHandler {
	/**
	 * Assigned in onCreate, so it stays null until the platform has created the Application.
	 */
	private static OrayApplication instance;

	public static OrayApplication getInstance() {
		return instance;
	}

	private IRapidPassiveEngine engine;

	public IRapidPassiveEngine getEngine() {
		return engine;
	}

	/**
	 * The engine must be non-null, because the four listener registrations dereference it. From
	 * here on, this object receives the engine's callbacks.
	 */
	public void setEngine(IRapidPassiveEngine engine) {
		this.engine = engine;

		this.engine.setEngineEventListener(this);
		this.engine.getContactsOutter().setContactsEventListener(this);
		this.engine.getBasicOutter().addBasicEventListener(this);
		this.engine.getFileOutter().setFileEventListener(this);
	}

	/**
	 * Returns null both before setEngine and after closeEngine has cleared the engine.
	 */
	public String getCurrentUserID() {
		if (engine == null) {
			return null;
		}

		return engine.getCurrentUserID();
	}

	/**
	 * Created during field initialization on the thread that builds the Application, which is the
	 * main thread, so posted runnables run on the main looper.
	 */
	private Handler handler = new Handler();

	public void onCreate() {
		super.onCreate();
		instance = this;

		// One player is created here and reused for every message alert. The calling tone instead
		// gets a fresh player each time.
		ringPlayer = MediaPlayer.create(getApplicationContext(), R.raw.ring);
	}

	/**
	 * Starts ten seconds in the past so that the first incoming message rings at once instead of
	 * being throttled.
	 */
	private Date lastRingTime = new Date(System.currentTimeMillis() - 10000);
	MediaPlayer ringPlayer;
	MediaPlayer callingPlayer = null;

	/**
	 * Throttles alerts to at most one per two seconds. Example: last ring at t=0, a message at
	 * t=1.5s gives lastRingTime+2s later than now, so it returns silently; a message at t=2.5s
	 * rings and moves lastRingTime to 2.5s.
	 */
	public void ringForMessage() {
		if (TimeHelper.addSecond(lastRingTime, 2)
				.compareTo(new Date()) > 0) {
			return;
		}
		lastRingTime = new Date();

		ringPlayer.start();
	}

	public void ringForCalling() {
		// Stopping first ensures only one looping player exists. The new player has to be created
		// because the stop releases the old one.
		stopRingForCalling();

		callingPlayer = MediaPlayer.create(getApplicationContext(),
				R.raw.calling);
		callingPlayer.start();
		callingPlayer.setLooping(true);

	}

	public void stopRingForCalling() {
		// Does nothing when no calling tone is active. The field is nulled because a released
		// player cannot be started again.
		if (callingPlayer != null) {
			callingPlayer.stop();
			callingPlayer.release();
			callingPlayer = null;
		}
	}

	/**
	 * Listeners are detached before close so this object stops receiving engine callbacks. Any
	 * exception is swallowed; if close throws, engine keeps its old reference.
	 */
	void closeEngine() {
		try {
			if (engine != null) {
				engine.setEngineEventListener(null);
				engine.getContactsOutter().setContactsEventListener(null);
				engine.getBasicOutter().removeBasicEventListener(this);

				engine.close();

				engine = null;
			}
		} catch (Exception ex) {

		}

	}

	/**
	 * Runs when the account is pushed or kicked out. Order: chat cache cleared, engine closed,
	 * then login screen started; exceptions are only printed.
	 */
	public void closeAppAndGotoLoginPage() {
		try {
			// 清除缓存
			ClientGlobalCache.getInstance().clearCache();

			// 关闭引擎。
			closeEngine();

			// 关闭应用，返回登陆界面。
			goToLoginPage();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void goToLoginPage() {
		// NEW_TASK is required when starting an activity from the application context. CLEAR_TOP
		// removes activities above an existing LoginActivity instance.
		IntentUtils.startActivity(getApplicationContext(), LoginActivity.class,
				"android.intent.action.MAIN",
				new String[] { "android.intent.category.LAUNCHER" },
				new int[] { Intent.FLAG_ACTIVITY_CLEAR_TOP, Intent.FLAG_ACTIVITY_NEW_TASK });

	}

	/**
	 * Posting to the main-thread handler lets any caller thread show a toast, since toasts must be
	 * shown from the main looper.
	 */
	private void showMessage(final String tips) {
		handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(instance.getApplicationContext(), tips);
            }
        });
	}

	@Override
	public void connectionInterrupted() {
		showMessage("网络异常，连接断开");
	}

	@Override
	public void connectionRebuildStart() {
		showMessage("开始重连已经连接");

	}

	@Override
	public void relogonCompleted(LogonResponse logonResponse) {
		showMessage("重连成功");
	}

	@Override
	public void messageReceived(String sourceUserID, ClientType clientType,
			int informationType, byte[] info, String message) {

	}

	@Override
	public void echoMessageReceived(ClientType clientType,
			String sourceUserID, int informationType, byte[] info,
			String message) {

	}

	@Override
	public void contactsDeviceConnected(String userID, ClientType clientType) {
		// Any connected device of a contact marks the contact online (true). Per-device
		// disconnects are ignored, and only contactsOffline posts false.
		EventBus.getDefault().post(new UserEvent(userID, true));
	}

	@Override
	public void contactsDeviceDisconnected(String userID, ClientType clientType) {

	}

	@Override
	public void contactsOffline(String userID) {
		EventBus.getDefault().post(new UserEvent(userID, false));
	}

	@Override
	public void broadcastReceived(String sourceUserID, ClientType clientType,
			String channel, int informationType, byte[] info, String content) {

	}

	@Override
	public void beingPushedOut() {
		// The toast still appears after the engine is closed because showMessage depends only on
		// the handler, not on the engine.
		closeAppAndGotoLoginPage();
		showMessage("账号在别处登录，下线");
	}

	@Override
	public void beingKickedOut() {
		closeAppAndGotoLoginPage();
		showMessage("被其他用户踢出，下线");
	}

	@Override
	public void myDeviceOnline(ClientType clientType) {

	}

	@Override
	public void myDeviceOffline(ClientType clientType) {

	}

	/**
	 * Dispatches custom messages by informationType. Text and image types become chat events with
	 * an alert, recall removes a cached message, and the four video types become call events. Any
	 * other type is ignored.
	 */
	@Override
	public void handleInformation(String sourceUserID, ClientType clientType,
			int informationType, byte[] info) {
		String content = null;
		try {
			// A null payload leaves content null. sendMediaCommunicate sends VideoRequest,
			// BusyLine and CloseVideo with a null body, and those branches never read content.
			if (info != null)
				content = new String(info, "UTF-8");

			// Both types are accepted because sendChatMessage transmits text as TextChat4Transit.
			if (informationType == InformationTypes.TextChat
					|| informationType == InformationTypes.TextChat4Transit) {
				Contract.EmotionTextChatContract chatContact = JSON.parseObject(content,
						Contract.EmotionTextChatContract.class);
				postChatEvent4ChatMessageReceived(chatContact);
				ringForMessage();
			} else if (informationType == InformationTypes.ImageChat) {
				Contract.ImageChatContract imageChat = JSON.parseObject(content,
						Contract.ImageChatContract.class);
				postChatEvent4ChatMessageReceived(imageChat);
				ringForMessage();
			} else if (informationType == InformationTypes.RecallMsg) {
				Contract.BaseChatContract baseChatContract = JSON
						.parseObject(content, Contract.BaseChatContract.class);
				postRecallMessageEvent(baseChatContract);
			} else if (informationType == InformationTypes.VideoRequest) {// 预请求，询问是否可以视频通话。
				// Being in a call is detected by VideoCallActivity being in the foreground. In
				// that case the caller is answered with Busy and no RequestEvent is posted.
				boolean videoCallActivityisForeground = AndroidUtil
						.isForeground(this, VideoCallActivity.class.getName());
				// 如果视频通话正在进行，则返回忙消息
				if (videoCallActivityisForeground) {
					sendMediaCommunicate(sourceUserID, CommunicateType.Busy);

				}
				// 否则发布请求事件，由用户确认。
				else {
					EventBus.getDefault().post(
							new RequestEvent(sourceUserID, informationType,
									null));
				}
			} else if (informationType == InformationTypes.VideoResult) {
				// The body is the single boolean written by sendMediaCommunicate. Any nonzero
				// first byte reads as true and maps to Agree, while zero maps to Reject.
				ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
				boolean result = buffer.readBoolean();
				CommunicateType communicateType = result ? CommunicateType.Agree
						: CommunicateType.Reject;
				EventBus.getDefault().post(
						new CallEvent(sourceUserID, informationType,
								CommunicateMediaType.Video, communicateType,
								null));
			} else if (informationType == InformationTypes.CloseVideo) {
				EventBus.getDefault().post(
						new CallEvent(sourceUserID, informationType,
								CommunicateMediaType.Video,
								CommunicateType.Terminate, null));
			} else if (informationType == InformationTypes.BusyLine) {
				EventBus.getDefault().post(
						new CallEvent(sourceUserID, informationType,
								CommunicateMediaType.Video,
								CommunicateType.Busy, null));
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Answers synchronous queries and returns the reply bytes. Only ClientSyncCallServer is
	 * handled; every other type returns null.
	 */
	@Override
	public byte[] handleQuery(String sourceUserID, ClientType clientType,
			int informationType, byte[] info) {
		String content = null;
		try {
			// Unlike handleInformation, there is no null check here, so info must be non-null.
			content = new String(info, "UTF-8");

			if (informationType == InformationTypes.ClientSyncCallServer) {
				Contract.MathModel mathModel = JSON.parseObject(content,
						Contract.MathModel.class);
				// Example: FirstAddEnd 3 and SecondAddEnd 4 give 7, returned as the UTF-8 bytes of
				// "7". The int addition wraps on overflow.
				int sum = mathModel.FirstAddEnd + mathModel.SecondAddEnd;
				return String.valueOf(sum).getBytes("UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void fileRequestReceived(TransferingProject transferingProject) {
		// An incoming file offer becomes a chat entry with zero bytes transferred. The project id
		// doubles as Guid, so acceptFile and cancelTransfering can later pass chatInfo.guid back
		// to the engine.
		FileMessage fileMessage = new FileMessage(
				transferingProject.getLocalSavePath(),
				transferingProject.getFileName(),
				(int) transferingProject.getFileSize(), 0,
				transferingProject.getProjectId());

		Contract.FileChatContract fileChatContract = new Contract.FileChatContract(fileMessage);
		fileChatContract.Guid = transferingProject.getProjectId();

		fileChatContract.SpeakerID = transferingProject.getSender();
		fileChatContract.ListenerID = transferingProject.getDestUserID();
		fileChatContract.MessageTime = new Date();

		postChatEvent4ChatMessageReceived(fileChatContract);

		ringForMessage();
	}

	@Override
	public void fileResponseReceived(TransferingProject transferingProject,
			boolean isAccept) {
		// When the offer is accepted, no event is posted. Only a rejection produces a FILE_RESP
		// event, with Accpet false.
		if (isAccept)// 接收方接受消息，那么自己可以开始发送文件了。
		{
			return;
		}

		FileEvent fileEvent = new FileEvent(FileEvent.FILE_RESP);
		fileEvent.ProjectId = transferingProject.getProjectId();
		fileEvent.IsSendFile = true;
		fileEvent.Target = transferingProject.getDestUserID();
		fileEvent.Sender = transferingProject.getSender();
		fileEvent.Accpet = false;

		EventBus.getDefault().post(fileEvent);
	}

	@Override
	public void fileTransStarted(TransferingProject transferingProject) {
		FileEvent event = new FileEvent(FileEvent.FILE_START);
		// Decides this side's role. A non-empty destination other than "_0" means this client is
		// sending and Target is the peer. Otherwise it is receiving, so Target is the current user
		// and Sender is the remote sender.
		if (!StringHelper
				.isNullOrEmpty(transferingProject.getDestUserID())
				&& !transferingProject.getDestUserID().equals("_0")) {// 发送方
			event.Target = transferingProject.getDestUserID();
		} else {// 接收方
			event.Target = ClientGlobalCache.getInstance()
					.getCurrentUserID();
			event.Sender = transferingProject.getSender();
		}

		event.ProjectId = transferingProject.getProjectId();
		event.Guid = transferingProject.getProjectId();

		event.FilePath = transferingProject.getLocalSavePath();
		event.FileSize = (int) transferingProject.getFileSize();
		event.FileName = transferingProject.getFileName();
		event.Comment = transferingProject.getComment();
		event.TransferingProject = transferingProject;

		EventBus.getDefault().post(event);
	}

	@Override
	public void fileResumedTransStarted(
			TransferingProject transferingProject) {

	}

	@Override
	public void fileSendedProgress(String projectID, long totalSize, long transfered) {
		// Unknown project ids are dropped so that no progress event is posted without a project
		// attached.
		TransferingProject transferingProject = engine
				.getFileOutter().getTransferingProject(projectID);
		// 如果项目为null，则直接返回；
		if (transferingProject == null) {
			return;
		}

		FileEvent event = new FileEvent(FileEvent.FILE_PROCESS);
		event.Guid = projectID;
		event.ProjectId = projectID;
		// Sizes are narrowed to int to fit the FileEvent fields.
		event.FileSize = (int) totalSize;
		event.TransferSize = (int) transfered;
		event.Accpet = true;
		event.TransferingProject = transferingProject;
		EventBus.getDefault().post(event);
	}

	@Override
	public void fileTransDisruptted(String projectId,
			FileTransDisrupttedType disrupttedType, String cause) {
		TransferingProject tp = engine.getFileOutter()
				.getTransferingProject(projectId);
		// 如果项目为null，则直接返回；
		if (tp == null) {
			return;
		}

		FileEvent event = new FileEvent(FileEvent.FILE_TRANS_DISRUPPTTED);
		event.Guid = projectId;
		event.ProjectId = projectId;
		event.DisrupttedType = disrupttedType;
		event.Cause = cause;
		event.Accpet = false;
		event.TransferingProject = tp;

		// The type defaults to FILE_TRANS_DISRUPPTTED and is switched to CANCEL_TRANSFERING only
		// when either side cancelled; every other disruption keeps the default.
		if (disrupttedType == FileTransDisrupttedType.DestCancel
				|| disrupttedType == FileTransDisrupttedType.ActiveCancel) {
			event.Type = FileEvent.CANCEL_TRANSFERING;
		}

		EventBus.getDefault().post(event);
	}

	@Override
	public void fileTransCompleted(String projectID) {
		TransferingProject pro = engine.getFileOutter()
				.getTransferingProject(projectID);
		// 如果项目为null，则直接返回；
		if (pro == null) {
			return;
		}

		String accepterID = pro.getDestUserID();
		String senderID = pro.getSender();

		// The record carries the actual transferred size and fileHasDown=true. updateChatInfo then
		// replaces the earlier entry that fileRequestReceived or sendFile cached under the same
		// id.
		FileMessage fileMessage = new FileMessage(pro.getLocalSavePath(),
				pro.getFileName(), (int) pro.getFileSize(),
				(int) pro.getTransferSize(), projectID);
		ChatInfo record = new ChatInfo(fileMessage, senderID, accepterID,
				projectID);
		record.fileHasDown = true;

		// The history is keyed by the other party. Example: with current user "a", a file from "a"
		// to "b" and one from "b" to "a" both update "b".
		String talkingID = senderID.equals(ClientGlobalCache
				.getInstance().getCurrentUserID()) ? accepterID : senderID;

		// 更新聊天记录。
		ClientGlobalCache.getInstance().updateChatInfo(talkingID,
				record);

		FileEvent event = new FileEvent(FileEvent.FILE_COMPLETED);
		event.Guid = projectID;
		event.ProjectId = projectID;
		event.Accpet = true;
		event.TransferingProject = pro;
		event.FilePath = pro.getLocalSavePath();
		EventBus.getDefault().post(event);
	}

	public ChatInfo sendChatMessage(String friendID, String content) {
		// Returns null and shows a toast when offline. It also returns null when an exception
		// occurs, in which case nothing is posted locally.
		if (!engine.connected()) {
			ToastUtils.showShort(getApplicationContext(),
					getString(R.string.trade_failed));
			return null;
		}

		try {
			Contract.EmotionTextChatContract emotionTextChatContract = new Contract.EmotionTextChatContract();
			// The random Guid identifies the message for later recall via postRecallMessageEvent,
			// which removes the entry by Guid.
			emotionTextChatContract.Guid = UUID.randomUUID().toString();
			emotionTextChatContract.SpeakerID = engine.getCurrentUserID();
			emotionTextChatContract.ContentStr = content;
			emotionTextChatContract.ListenerID = friendID;
			emotionTextChatContract.MessageTime = new Date();

			byte[] info = CommonHelper
					.getBytes4JsonObject(emotionTextChatContract);
			engine.getCustomizeOutter().send(friendID,
					InformationTypes.TextChat4Transit, info);

			ChatInfo chatInfo = new ChatInfo(emotionTextChatContract);
			// Posting locally caches the sender's own message and notifies the open chat screen,
			// the same way a received message would.
			postChatEvent4ChatMessageReceived(emotionTextChatContract);

			return chatInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns null when offline, for an empty path, when scaling yields no data, or on any
	 * exception. Otherwise it returns the chat entry for the sent image.
	 */
	public ChatInfo sendImage(String friendID, String imgPath) {
		if (!engine.connected()) {
			ToastUtils.showShort(getApplicationContext(),
					getString(R.string.trade_failed));
			return null;
		}
		try {
			if (StringHelper.isNullOrEmpty(imgPath)) {
				return null;
			}

			Bitmap bitmap = ImageHelper.loadBitmap(imgPath);
			// 获取图片的缩略图。
			Size sourceSize = ImageHelper.getZoomSize(bitmap, 800);

			byte[] data = ImageHelper.getZoomImageToByteArray(bitmap,
					sourceSize.getWidth(), sourceSize.getHeight(), true);

			if (data == null) {
				return null;
			}

			Contract.ImageChatContract imageChatContract = new Contract.ImageChatContract();
			imageChatContract.Guid = UUID.randomUUID().toString();
			imageChatContract.SpeakerID = engine.getCurrentUserID();
			imageChatContract.ImgUrl = imgPath;
			imageChatContract.ImgData = data;
			imageChatContract.ListenerID = friendID;
			imageChatContract.MessageTime = new Date();

			byte[] info = CommonHelper
					.getBytes4JsonObject(imageChatContract);
			// The JSON-encoded image goes through sendBlob rather than send, with 2 * 1024 passed
			// as its last argument.
			engine.getCustomizeOutter().sendBlob(friendID,
					InformationTypes.ImageChat, info, 2 * 1024);

			ChatInfo chatInfo = new ChatInfo(imageChatContract);
			postChatEvent4ChatMessageReceived(imageChatContract);

			return chatInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public void sendRecallMsg(String friendID,
			Contract.BaseChatContract contract) {
		try {
			// The whole contract is sent, and the receiver only uses SpeakerID, ListenerID and
			// Guid to locate the entry. The local copy is removed afterwards through the same
			// path.
			byte[] info = CommonHelper.getBytes4JsonObject(contract);
			engine.getCustomizeOutter().send(friendID,
					InformationTypes.RecallMsg, info);
			postRecallMessageEvent(contract);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送文件
	 * 
	 * @param target
	 * @param filePath
	 */
	public String sendFile(String target, String filePath) {
		// Return values distinguish the outcomes: null when offline, "" when the path is empty or
		// unreadable, and otherwise the transfer project id.
		if (!engine.connected()) {
			ToastUtils.showShort(getApplicationContext(),
					getString(R.string.trade_failed));
			return null;
		}

		if (StringHelper.isNullOrEmpty(filePath)) {
			ToastUtils.showShort(getApplicationContext(), "打开文件失败！");
			return "";
		}

		File file = new File(filePath);
		if (!file.canRead()) {
			ToastUtils.showShort(getApplicationContext(), "打开文件失败！");
			return "";
		}
		// The project is looked up right after it is created, to read the file name and size for
		// the chat entry.
		String projectID = engine.getFileOutter().beginSendFile(
				target, filePath, "");

		TransferingProject project = engine.getFileOutter()
				.getTransferingProject(projectID);

		FileMessage fileMessage = new FileMessage(
				filePath, project.getFileName(), (int) project.getFileSize(),
				0, project.getProjectId());
		Contract.FileChatContract fileChatContract = new Contract.FileChatContract(
				fileMessage);
		// Guid is set to the project id so that later progress, completion and cancel callbacks,
		// which carry only that id, can be matched to this entry.
		fileChatContract.Guid = project.getProjectId();

		fileChatContract.SpeakerID = ClientGlobalCache
				.getInstance().getCurrentUserID();
		fileChatContract.ListenerID = target;
		fileChatContract.MessageTime = new Date();

		postChatEvent4ChatMessageReceived(fileChatContract);

		return projectID;

	}

	public void acceptFile(ChatInfo chatInfo) {
		// 只取文件名部分，防止对方传来的文件名跳出接收目录
		String fileName = chatInfo.fileMessage.fileName == null ? null
				: new File(chatInfo.fileMessage.fileName).getName();
		// chatInfo.guid is the transfer project id assigned in fileRequestReceived. The file is
		// written into a fixed receive directory.
		engine.getFileOutter().beginReceiveFile(chatInfo.guid,
				"/sdcard/mivetec_esf/file/ceshi/" + fileName);
	}

	public void cancelTransfering(ChatInfo chatInfo) {
		// chatInfo.guid must be the transfer project id, as set by fileRequestReceived and
		// sendFile.
		engine.getFileOutter().cancelTransfering(chatInfo.guid);
	}

	/**
	 * 发送通话控制消息（请求、同意、拒绝、忙、挂断）
	 * 
	 * @param destUserID
	 *            对方的用户ID。
	 */
	public void sendMediaCommunicate(String destUserID,
			CommunicateType communicateType) {
		// Each CommunicateType maps to the message type that handleInformation decodes on the
		// peer. Request goes as VideoRequest, Agree or Reject as VideoResult with one boolean,
		// Busy as BusyLine and Terminate as CloseVideo, and any other type sends nothing.
		if (!engine.connected()) {
			ToastUtils.showShort(getApplicationContext(),
					getString(R.string.trade_failed));
			return;
		}

		try {
			if (communicateType == CommunicateType.Request) {
				engine.getCustomizeOutter().send(destUserID,
						InformationTypes.VideoRequest, null);
			} else if (communicateType == CommunicateType.Agree
					|| communicateType == CommunicateType.Reject) {
				boolean result = communicateType == CommunicateType.Agree;
				ByteBuf body = BufferUtils.newBuffer();
				body.writeBoolean(result);

				final byte[] bytes = body.array();
				engine.getCustomizeOutter().send(destUserID,
						InformationTypes.VideoResult, bytes);
			} else if (communicateType == CommunicateType.Busy) {
				engine.getCustomizeOutter().send(destUserID,
						InformationTypes.BusyLine, null);
			} else if (communicateType == CommunicateType.Terminate) {
				engine.getCustomizeOutter().send(destUserID,
						InformationTypes.CloseVideo, null);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shared by incoming and outgoing messages. It saves image bytes to local storage, adds the
	 * entry to the conversation cache, then posts a ChatEvent; a null record is ignored.
	 */
	private void postChatEvent4ChatMessageReceived(Contract.BaseChatContract record) {
		if (record == null) {
			return;
		}

		if (record.ChatMessageType_2 == ChatMessageType.Image) {
			Contract.ImageChatContract imageChatContract = (Contract.ImageChatContract) record;
			Bitmap bitmap = ImageHelper
					.byteArrayToBitmap(imageChatContract.ImgData);
			// The unary plus only yields the long millisecond value. Example result:
			// "u1_u2_<millis>.jpg", which becomes unique per save time.
			String imageName = String.format("%s_%s_%s.jpg", record.SpeakerID,
					record.ListenerID,
					+new Date().getTime());
			// 只取文件名部分，使图片始终保存在图片目录下
			imageName = new File(imageName).getName();
			String imagePath = "/sdcard/mivetec_esf/img/" + imageName;
			FileHelper.saveBitmapToLocalPath(bitmap, imagePath);

			// The URL is replaced with the local copy's path, including for the sender's own
			// image, whose original path sendImage had stored.
			imageChatContract.ImgUrl = imagePath;

		}

		ChatEvent chatEvent = new ChatEvent(record);
		// The conversation key is the other party. If the current user spoke, it is the listener;
		// otherwise it is the speaker.
		String talkingID = record.SpeakerID
				.equals(engine.getCurrentUserID()) ? record.ListenerID
				: record.SpeakerID;
		ClientGlobalCache.getInstance().addChatInfo(talkingID,
				chatEvent.chatInfo);

		EventBus.getDefault().post(chatEvent);
	}

	/**
	 * Uses the same conversation-key rule as postChatEvent4ChatMessageReceived, removes the entry
	 * whose Guid matches, then notifies listeners.
	 */
	private void postRecallMessageEvent(Contract.BaseChatContract record) {
		RecallMsgEvent recallMsgEvent = new RecallMsgEvent(record);
		String talkingID = record.SpeakerID
				.equals(engine.getCurrentUserID()) ? record.ListenerID
				: record.SpeakerID;
		ClientGlobalCache.getInstance().removeChatInfo(
				talkingID, record.Guid);
		EventBus.getDefault().post(recallMsgEvent);
	}

}
