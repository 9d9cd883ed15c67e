/*
 * Shows one pending or handled work item. onCreate asks MOATodoAction for the detail, and on a
 * successful reply refresh calls SetDetailView, which shows either a web form or a downloaded form
 * file with a pen panel. Downloads started here are matched by id in onFinish and passed through
 * mhandler, which opens form files in a DJContentView and word documents through ZwbjAction. The
 * next-step text opens an action sheet of operations; picking one shows either a multi-target
 * dialog or MOATodoNextStepActivity, and an OK result from that screen closes this one with OK.
 * Saved word body edits come back through a broadcast receiver that is registered for the life of
 * the activity.
 */
package com.quaralia.mobileoa.actys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.InjectView;
import butterknife.OnClick;

import com.caltemex.showpdf.DJContentView;
import com.quaralia.actionsheet.ActionSheetDialog;
import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.controls.IconPopupWindow;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.download.DownloadListener;
import com.quaralia.frame.core.download.DownloadManager;
import com.quaralia.frame.core.log.LogUtil;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.mobileoa.action.DownloadRecordManager;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.action.PdfSignPanel;
import com.quaralia.mobileoa.action.ZwbjAction;
import com.quaralia.mobileoa.frgs.MOATodoOperateMenu;
import com.quaralia.mobileoa.model.MOAOperationModel;
import com.quaralia.mobileoa.model.MOATargetActivityInfoModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

// 待办详情
public class MOATodoDetailActivity extends MOABaseActivity implements
		ActionSheetDialog.OnItemClickListener,DownloadListener,CallbackHolder.RefreshListener,PdfSignPanel.OperateListener {

	/**
	 * Item id read from the messageitemguid extra. It keys the detail request, the downloaded word
	 * file name and the next-step request.
	 */
	public String MessageItemGuid = "";
	IconPopupWindow moaTodoNextMenu;
	/**
	 * 事项操作
	 */
	@InjectView(R.id.btnOperate)
	ImageButton btnOperate;
	/**
	 * 正文编辑
	 */
	@InjectView(R.id.btnZwbj)
	ImageButton btnZWBJ;
	/**
	 * PDF表单容器
	 */
	@InjectView(R.id.pdfForm)
	LinearLayout pdfForm;
	@InjectView(R.id.webForm)
	WebView webViewForm;
	@InjectView(R.id.linShouxie)
	LinearLayout linShouxie;
	MOATodoAction moaTodoAction;
	/**
	 * 事项操作选项list对话框
	 */
	MOATodoOperateMenu moaTodoOperateMenu;
	ZwbjAction zwbjAction;

	private String[] operateTitles = null;

	Handler mhandler;

	MOAOperationModel currentOperation;

	/**
	 * Empty unless the form allows signing for this user. In that case it is "pdf" for sign type 0
	 * and "nodes" otherwise, and it is passed on to the next step.
	 */
	String PdfOrNodes = "";


	PdfSignPanel caltemexAction; // 点聚手写模块
	private DJContentView djContentView;

	private final int ChooseTargetRequestCode = 1;// 多选返回值

	String chooseActivityGuids = "";// 选中的去向意见guid
	String istodo = "1"; // 表示代表还是已办，1为代办

	/**
	 * Ids of the last word and form downloads, both 0 until a download starts. onFinish ignores
	 * any task whose id matches neither.
	 */
	long zwbjdownloadid = 0;
	long pdfdownloadid = 0;
	/**
	 * Set from the CanHanle extra; only "1" lets SetDetailView show the next-step text.
	 */
	private String CanHanle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setLayout so that the layout is built with it.
		this.getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		moaTodoAction = new MOATodoAction(this);
		// Registers this activity as a download listener, and onDestroy unregisters it. Because
		// the callbacks are shared, onFinish filters them by task id.
		DownloadManager.getInstance(this).register(this);

		// Without the istodo extra the screen keeps the default "1" and the pending title. Any
		// value other than "1" gives the handled title.
		if (getIntent().hasExtra("istodo")) {
			istodo = getIntent().getStringExtra("istodo");
			if (istodo.equals("1")) {
				this.getNbBar().setNBTitle("待办详情");
			} else {
				this.getNbBar().setNBTitle("已办详情");
			}
		}else{
			this.getNbBar().setNBTitle("待办详情");
		}

		if (getIntent().hasExtra("CanHanle")) {
			CanHanle = getIntent().getStringExtra("CanHanle");
		}
		this.setLayout(R.layout.moa_tododetaillayout);
		this.getNbBar().nbRightText.setText("下一步");
		this.getNbBar().nbRightText.setVisibility(View.GONE);

		// Runs after setLayout because it reads webViewForm from that layout.
		setWebViewSetting();

		MessageItemGuid = getIntent().getStringExtra("messageitemguid");
		// The progress shown here is hidden either by refresh or by the web client when the page
		// finishes loading.
		this.showProgress();
		moaTodoAction.getTodoDetail(MessageItemGuid, istodo);

		// Messages come from onFinish and doAfterDownloaded. what 1 opens a form file in the pen
		// view, first saving any previous view with an empty path. what 2 opens a word file
		// through zwbjAction. what -1 and 0 are dropped, so a download ending in none of doc, aip
		// or pdf keeps the default what of 0 and does nothing.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				String filepath = bundle.getString("filepath");
				if (msg.what != -1 && msg.what != 0) {
					if (msg.what == 1) {
						if (djContentView != null)
							djContentView.saveFile("");
						InitDJView(filepath);
					} else {
						zwbjAction.startfile(filepath);
					}
				}
			}
		};


		// The matching unregister is in onDestroy. When this broadcast arrives, mSaveReceiver
		// saves the edited word body.
		IntentFilter filter=new IntentFilter("cn.wps.moffice.broadcast.AfterSaved");
		registerReceiver(mSaveReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mSaveReceiver);
		DownloadManager.getInstance(this).unregister(this);
	}

	public void setWebViewSetting() {
		WebSettings webSettings = webViewForm.getSettings();
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		// Only densities 120, 160 and 240 pick a zoom; any other density leaves the WebView
		// default.
		if (mDensity == 120) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == 160) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == 240) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webViewForm.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the progress from onCreate once the web form has loaded.
				hideProgress();
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				StatusDialogHelper.showToast(MOATodoDetailActivity.this, "加载页面失败");
			}
		});
	}

	@OnClick(R.id.btnOperate)
	public void OperateOnclick() {
		showOperatePop();
	}

	@OnClick(R.id.btnZwbj)
	public void ZwbjOnclick() {
		// Starts the word body download and keeps its id so that onFinish accepts the result. The
		// file is named after the item guid with a .doc ending, so onFinish routes it to what 2.
		DownloadRecordManager downloadRecordManager = new DownloadRecordManager(
				this.getActivity());
		String zwbjFullPath = moaTodoAction.zwbjUrl;
		//开始下载word正文
		zwbjdownloadid= downloadRecordManager.downloadSilently(zwbjFullPath,
				MessageItemGuid+".doc", "待办", true);
	}

	@Override
	public void refresh(int requestCode, final Object result) {
		this.hideProgress();
		if (requestCode == 2) {
			new ResponseHandler(this, (JsonObject) result, new ResponseData() {
				@Override
				public void run(Object data) {
					if(data == null || "".equals(data))
					{
						SetDetailView();
					}
					else{
						StatusDialogHelper.showToast(MOATodoDetailActivity.this, data.toString());
					}
				}
			},null,null,null).handleResponse();


		} else if (requestCode == 5) {
			if((Boolean)result){
				StatusDialogHelper.show(this.getActivity(), "正文编辑修改完成");
			}else{
				StatusDialogHelper.show(this.getActivity(),"发文原稿上传失败");
			}
		} else if (requestCode == 6) {
			new ResponseHandler(this, (JsonObject) result, new ResponseData() {
				@Override
				public void run(Object data) {
					if ("".equals(data)) {
						setResult(RESULT_OK);
						finish();
					}
				}
			}, null,null,null).handleResponse();
		}
	}

	/**
	 * Lays out the screen from the loaded detail. A hidden-detail flag of "1" returns before any
	 * change, so operateTitles stays null and both buttons keep the state the layout gave them.
	 */
	public void SetDetailView() {
		if(moaTodoAction.detailHiddenFlag.equals("1"))
		{
			return;
		}
		// A non-empty pdfUrl selects the pen form. The file is only downloaded here; mhandler
		// opens it later.
		if(!moaTodoAction.pdfUrl.equals("")){//pdf手写
			pdfForm.setVisibility(View.VISIBLE);
			webViewForm.setVisibility(View.GONE);
			linShouxie.setVisibility(View.VISIBLE);
			String filepath = MOABaseInfo.getOAInterfaceURL() + File.separator + "OAWebService/"
					+ moaTodoAction.pdfUrl;
			Log.i("Eric", filepath);
			DownloadRecordManager downloadRecordManager = new DownloadRecordManager(
					MOATodoDetailActivity.this);
			// Sign type 1 saves the download as GW.aip and any other type as GW.pdf. The ending
			// decides how InitDJView opens the file.
			if(MOABaseInfo.getSignWriteType()==1){
				pdfdownloadid = downloadRecordManager.downloadSilently(filepath,
						"GW.aip", "待办", true);
			}else{
				pdfdownloadid = downloadRecordManager.downloadSilently(filepath,
						"GW.pdf", "待办", true);
			}
			if (moaTodoAction.activityInfo.CanPDFSign.equals("1") && MOABaseInfo.isUserNeedWriteSign()){
				if(MOABaseInfo.getSignWriteType()==0)
				{
					PdfOrNodes ="pdf";
				}
				else{
					PdfOrNodes ="nodes";
				}
				// enabledFeatures is static on PdfSignPanel, so it is set here before the panel is
				// built in InitDJView, and it is cleared when signing is not allowed.
				PdfSignPanel.enabledFeatures = MOABaseInfo.getWriteType();
			}else{
				PdfSignPanel.enabledFeatures = "";
			}
		}
		else{
			webViewForm.loadUrl(moaTodoAction.formUrl);
			pdfForm.setVisibility(View.GONE);
			webViewForm.setVisibility(View.VISIBLE);
		}

		// The attachment entry is added only when attachments exist, so the menu has either one or
		// two titles.
		if (moaTodoAction.attachList.size() > 0){
			operateTitles = new String[] { "步骤", "附件" };
		}
		else{
			operateTitles = new String[] { "步骤" };
		}
		btnOperate.setVisibility(View.VISIBLE);
		if(moaTodoAction.canZwbj.equals("1")) //可正文编辑
		{
			this.btnZWBJ.setVisibility(View.VISIBLE);
			zwbjAction=new ZwbjAction(MOATodoDetailActivity.this);
		}
		else
		{
			this.btnZWBJ.setVisibility(View.GONE);
		}
		// The next-step text appears only when there is at least one operation and CanHanle is
		// "1".
		if(moaTodoAction.operationList.size() >0 && CanHanle.equals("1"))
		{
			this.getNbBar().nbRightText.setVisibility(View.VISIBLE);
		}
		else
		{
			this.getNbBar().nbRightText.setVisibility(View.GONE);
		}
	}

	private void showOperatePop() {
		// The menu is built once, with the titles of that moment; later changes to operateTitles
		// do not reach it. Choosing type 0 reports success through refresh code 5.
		if (moaTodoOperateMenu == null)
			moaTodoOperateMenu = new MOATodoOperateMenu(this, btnOperate,
					operateTitles, new SelectOperateTypeListener() {
				@Override
				public void onClick(int type, String content) {
					switch (type) {
						case 0:
							refresh(5,true);
							break;
						default:

					}
				}
			});
		moaTodoOperateMenu.showOrDismiss();
		return;
	}


	// 显示更多事项处理
	@Override
	public void onNBRight() {
		super.onNBRight();
		// Step names follow operationList order, so the sheet position passed to onItemClick
		// indexes the same list.
		String[] steps = new String[moaTodoAction.operationList.size()];
		for (int i = 0; i < moaTodoAction.operationList.size(); i++) {
			steps[i] = moaTodoAction.operationList.get(i).OperationName;
		}
		ActionSheetDialog dialog = new ActionSheetDialog(
				this.getActivity());
		dialog.setCancelText("取消");
		dialog.addItems(steps);
		dialog.setOnItemClickListener(this);
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public void onNBBack() {
		super.onNBBack();
		// Releases the pen view and saves with an empty path before closing with RESULT_CANCELED.
		// onKeyDown repeats these steps for the back key.
		if (djContentView != null) {
			djContentView.disposeResource();
			djContentView.saveFile("");
			djContentView = null;
		}
		this.setResult(RESULT_CANCELED);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here and is then still passed to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (djContentView != null) {
				djContentView.disposeResource();
				djContentView.saveFile("");
				djContentView = null;
			}
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 处理点下一步弹出选项
	@Override
	public void onItemClick(int position) {
		// A SplitType of "20" sends the chosen operation through the multi-target dialog. Any
		// other value starts the next-step screen with request code 22, which onActivityResult
		// handles.
		String splitType = moaTodoAction.activityInfo.SplitType;
		currentOperation = moaTodoAction.operationList.get(position);
		if (splitType.equals("20")) {// 多选
			chooseTargetDialog();
		} else {
			Intent intent = new Intent(this.getActivity(),
					MOATodoNextStepActivity.class);
			intent.putExtra("operationmodel", currentOperation);
			intent.putExtra("messageitemguid", MessageItemGuid);
			intent.putExtra("pdfornodes", PdfOrNodes);
			// With sign type 0 getNodes saves the signed PDF and returns no node data.
			if(MOABaseInfo.getSignWriteType()==0)
			{
				intent.putExtra("pdfcontent", getNodes());
			}
			else
			{
				intent.putExtra("pdfcontent", getNodes());
			}

			intent.putExtra("viewtitle", "事项处理");
			startActivityForResult(intent, 22);
		}
	}

	final String getNodes()
	{
		// Returns an empty string when no pen view exists. With sign type 0 it writes the signed
		// file to MOATodoAction's signed path and returns empty. Otherwise it returns the view's
		// node data, and any reply starting with error becomes empty.
		if (djContentView != null) {
			String nodes="";
			if(MOABaseInfo.getSignWriteType()==0)
			{
				djContentView.saveFile(MOATodoAction.getSignedPdfPath());
			}
			else{
				nodes = djContentView.getNodes();
				if (nodes.startsWith("error"))
					nodes = "";
			}
			return nodes;
		}
		return "";
	}

	/**
	 * 多路选择
	 */
	public void chooseTargetDialog() {
		// Every target starts checked, so the guid list begins with all guids, each followed by a
		// semicolon.
		chooseActivityGuids = "";
		final List<MOATargetActivityInfoModel> targets = currentOperation.TargetActivityList;
		String[] items = new String[targets.size()];
		final boolean[] itemsCheckState = new boolean[targets.size()];
		for (int i = 0; i < targets.size(); i++) {
			items[i] = targets.get(i).ActivityName;
			itemsCheckState[i] = true;
			chooseActivityGuids += currentOperation.TargetActivityList.get(i).ActivityGuid + ";";
		}

		// setCancelable(false) keeps the dialog open until a button is pressed. Only Confirm sends
		// the list to chooseTarget; Cancel sends nothing.
		new AlertDialog.Builder(this).setCancelable(false).setTitle("多路选择")
				.setMultiChoiceItems(items, itemsCheckState,new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
						if(isChecked){
							chooseActivityGuids += currentOperation.TargetActivityList.get(whichButton).ActivityGuid + ";";
						}
						else
						{
							// Unchecking removes the guid together with its semicolon, and
							// rechecking appends it at the end. Example: with targets A and B the
							// list is A;B;. Unchecking A gives B;, and checking A again gives
							// B;A;.
							chooseActivityGuids = chooseActivityGuids.replace(currentOperation.TargetActivityList.get(whichButton).ActivityGuid + ";","");
						}
					}
				}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				moaTodoAction.chooseTarget(
						currentOperation.OperationGuid,
						chooseActivityGuids, MessageItemGuid);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).show();
	}

	final void InitDJView(String filepath) {
		djContentView = new DJContentView(getActivity());
		// The font path is set before the file is opened; ret is only logged.
		int ret = djContentView.setValue("SET_FONTFILES_PATH",
				AppUtil.getStoragePath() + File.separator + "dj/fonts/");
		Log.d("tracy", AppUtil.getStoragePath() + File.separator
				+ "dj/fonts/");
		Log.d("tracy", "ret=" + ret);

		// Files ending in aip open through openTempFile; all others open through openFile.
		if(filepath.endsWith("aip"))
			djContentView.openTempFile(filepath);
		else
			djContentView.openFile(filepath);

		djContentView.setValue("DEL_FORCETYPE_VALUE", "8192");
		// Licence check and login run before the view is added. Any exception escaping them skips
		// the view and the pen panel, leaving caltemexAction unset.
		try {
			if(!MOABaseInfo.getDJUserId().equals(""))//云加密锁
				DJgetLicOnline();
			pdfForm.addView(djContentView);
		} catch (Exception e) {
			StatusDialogHelper.show(this.getActivity(), "PDF文件错误");
			return;
		}
		caltemexAction = new PdfSignPanel(this.getActivity(), djContentView);
		// Pen width and color come from config and default to 2 and opaque black. Both values must
		// be decimal integer strings because they go through Integer.parseInt. Color.rgb(0,0,0) is
		// -16777216, which String.valueOf and parseInt turn back into the same int.
		String penwidth = ConfigStore.getConfigValue("DJ_Write_Width");//笔宽
		String pencolor = ConfigStore.getConfigValue("DJ_Write_Color");//笔色
		if(penwidth==null || "".equals(penwidth)){
			penwidth = "2";
		}
		if(pencolor==null || "".equals(pencolor)){
			pencolor = String.valueOf(Color.rgb(0,0,0));
		}
		caltemexAction.setPenAttr(Integer.parseInt(penwidth) ,Integer.parseInt(pencolor));
		linShouxie.addView(caltemexAction.getView());
	}

	private void DJgetLicOnline() {
		// The licence check and login run only when the form allows signing and the user must
		// sign. SetDetailView uses the same test when it sets PdfOrNodes.
		if(moaTodoAction.activityInfo.CanPDFSign.equals("1")){
			if (MOABaseInfo.isUserNeedWriteSign()){
			String liccheck="";
			// A network failure shows a toast and leaves liccheck empty. The success log is then
			// skipped, but login still runs.
			try {				
				liccheck=djContentView.getLicOnline("http://www.caltemex.cn:9239", MOABaseInfo.getDJUserId());
				Log.i("tracy", "djContentView liccheck=" +liccheck);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				StatusDialogHelper.showToast(this.getActivity(), "点聚授权失败!");
			} catch (IOException e) {
				e.printStackTrace();
				StatusDialogHelper.showToast(this.getActivity(), "点聚授权失败!");
			}
			finally {
				if(liccheck.equalsIgnoreCase("ok"))
					LogUtil.writeLog("在线注册成功!");
			}
			// Logs in with the stored login id; the return code is only logged.
			int ret =djContentView.login(ConfigStore.getConfigValue("MOA_KEY_LoginId"), 2, "");
			Log.i("tracy", "djContentView login=" +ret);
			LogUtil.writeLog("点聚登陆"+ret);
			}
		}
	}


	public void doAfterDownloaded(String filepath) {
		// An empty path sends -1, which mhandler drops. Otherwise the file ending picks what as in
		// onFinish, but without onFinish's task id check.
		if (!filepath.equals("")) {
			Message msg = new Message();

			if (filepath.endsWith("doc")) {
				msg.what = 2;
			} else if (filepath.endsWith("aip")) {
				msg.what = 1;
			} else if (filepath.endsWith("pdf")) {
				msg.what = 1;
			}
			Bundle bd = new Bundle();
			bd.putString("filepath", filepath);
			msg.setData(bd);
			mhandler.sendMessage(msg);
		} else {
			mhandler.sendEmptyMessage(-1);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode ==21) { // 点聚笔宽笔色
			if (resultCode == RESULT_OK) {
				// Code 21 returns from the pen settings screen. If the extras are missing, width
				// defaults to 3 and color to 0.
				int width = data.getIntExtra("width", 3);
				int color = data.getIntExtra("color", 0);
				caltemexAction.setPenAttr(width, color);
			}
		}else if (requestCode ==22) { // 提交步骤
			// Code 22 comes from the next-step screen. An OK result there closes this screen with
			// OK, passing the result on.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void OperatedjContentView(int action, HashMap<String, Object> parameters) {
		// Dispatches a pen panel action code to the view. Most drawing actions end with freshPDF
		// to redraw, and a code with no branch does nothing.
		if(action== 2){
			djContentView.insertNote( djContentView.currNodeName, 7, 0, 0, 0, 0, 0);
			djContentView.freshPDF();
		} else if(action == 3){
			djContentView.insertNote( djContentView.currNodeName, 8, 0, 0, 0, 0, 0);
			djContentView.freshPDF();
		} else if(action == 5){ //重写
			djContentView.delNodeText( djContentView.currNodeName);
		} else if(action == 9){
			djContentView.setValue( djContentView.currNodeName, "");
			djContentView.freshPDF();
		} else if(action == 4){ //手写
			// Action 4 needs write_nodename in parameters. It activates that node and sets its
			// handwriting format.
			String nodename = parameters.get("write_nodename").toString();
			djContentView.activeNode(nodename);
			djContentView.setCurrAction(11);
			djContentView.setValue(nodename, ":PROP:HWCHARFORMAT:2000,600,600");
		} else if(action == 7){
			Intent intent= new Intent(this.getActivity(),MOADJSettingActivity.class);
			startActivityForResult(intent, 21);
		} else if(action == 6) {
			djContentView.setCurrAction(0);// 清除部分操作
		} else if(action == 1){
			String copyContent = parameters.get("node").toString();
			djContentView.pasteNodesToArea(djContentView.currNodeName, copyContent);
			djContentView.freshPDF();
		} else if(action == 11){ //录入文字
			if(parameters.containsKey("write_nodename"))
			{
				String nodename = parameters.get("write_nodename").toString();
				// The entry rectangle is turned into page coordinates, and the note is inserted
				// with fixed offsets. Example: start 100,200 and end 600,500 give width 500 and
				// height 300, so the note goes at 2100,2200 with size 10500 by 5300.
				int[] startXY = djContentView.getPageXY(djContentView.getLuruText().left, djContentView.getLuruText().top);
				int[] endXY = djContentView.getPageXY(djContentView.getLuruText().right, djContentView.getLuruText().bottom);

				int width = endXY[0]-startXY[0];
				int height = endXY[1]-startXY[1];

				djContentView.insertNote(nodename, 14, djContentView.getCurrPage(), startXY[0]+2000, startXY[1]+2000, width+10000, height+5000);
				djContentView.setValue(nodename, ":PROP:FACENAME:宋体");
				djContentView.setValue(nodename, ":PROP:FONTSIZE:14");
				List<String> nodeNames = new ArrayList<String>();
				nodeNames.add(nodename);
				djContentView.setEditNodes(nodeNames);
				djContentView.setEditTextNote(caltemexAction.keyCodeInput);
				djContentView.setCurrAction(11);
				djContentView.activeTextNode(nodename);
			}

			// The keyboard is toggled even when no node name was passed.
			InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE); //弹出键盘
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			djContentView.freshPDF();
		} else if(action == 10) {
			// Action 10 writes write_nodevalue into the current node. It is skipped when
			// parameters is null.
			if(parameters != null) {
				String value = parameters.get("write_nodevalue").toString();
				djContentView.setValue( djContentView.currNodeName, value);
				djContentView.freshPDF();
			}
		}
		else if(action == 13)
		{
			StatusDialogHelper.showToast(this.getActivity(), "请点击表单中的具体位置来放置签章");
		}
		else if(action == 14)
		{
			// Pages are zero-based. Moving forward stops at getPageCount()-1 and moving back stops
			// at 0, each with a toast.
			if(djContentView.getCurrPage()==djContentView.getPageCount()-1)
				StatusDialogHelper.showToast(this, "已是最后一页");
			else
				djContentView.changePage(1);
		}
		else if(action == 15)
		{
			if(djContentView.getCurrPage()==0)
				StatusDialogHelper.showToast(this, "已是第一页");
			else
				djContentView.changePage(-1);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (djContentView != null) {
			djContentView.setScreeanChange(true);
		}
	}

	@Override
	public void onStart(long taskId, int fileCount) {

	}

	@Override
	public void onFinish(long taskId, String result) {
		// Only the two downloads started by this screen get past this check. A doc result is also
		// stored in moaTodoAction.zwbjFilePath.
		if (taskId != pdfdownloadid && taskId != zwbjdownloadid) return;

		Message msg = new Message();
		if (result.endsWith("doc")) {
			moaTodoAction.zwbjFilePath=result;
			msg.what = 2;
		} else if (result.endsWith("aip")) {
			msg.what = 1;
		} else if (result.endsWith("pdf")) {
			msg.what = 1;
		}
		Bundle bd = new Bundle();
		bd.putString("filepath", result);
		msg.setData(bd);
		mhandler.sendMessage(msg);
	}

	@Override
	public void onPause(long taskId) {

	}

	@Override
	public void onError(long taskId, String error) {

	}

	@Override
	public void onPercent(long taskId, int finished, int total) {

	}

	// WPS保存文档后回传word正文
	private BroadcastReceiver mSaveReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// zwbjAction exists only when SetDetailView saw a canZwbj of "1". The save uses the
			// file guid and temp path held statically on ZwbjAction.
			if (zwbjAction != null)
			{
				LogUtil.writeLog("word正文直接保存:"+ZwbjAction.tmpPathName);
				zwbjAction.SaveFile(ZwbjAction.fileGuid,ZwbjAction.tmpPathName);
			}
		}
	};
}
