/*
 * Builds and drives a signing toolbar for a PDF viewer. It inflates a layout, copies bundled asset
 * files to external storage, and turns each tap into an integer action code plus a HashMap that it
 * sends to the host Activity through OperateListener. A second DJContentView is created lazily as
 * a handwriting pad; pdfHandler reads the pad's recognized nodes, clears it and forwards them as
 * action 1, 2 or 3. ActionHandler, registered on the main content view, switches the seal entry to
 * its undo label when message 10001 arrives. updateSelection keeps one mode entry disabled to mark
 * the current mode, and the back and clean buttons act only while full-screen writing holds that
 * mark.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltemex.showpdf.DJContentView;
import com.quaralia.frame.R;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.util.DensityUtil;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class PdfSignPanel implements View.OnClickListener {

	public View rootView;
	
	/**
	 * Stays true until the first pre-draw pass adds the pad to writeAreaLayout, so later frames do
	 * not add it again.
	 */
	boolean needsInit = true;

	Context context;
	
	LinearLayout signTypeLayout,nextPageLayout,prevPageLayout,fullWriteBackLayout,catLayout,areaWriteLayout,settingLayout,fullWriteLayout,sealLayout;
	Button backButton,cleanButton;
	TextView writeText,catText,settingText;
	ImageView writeIcon,catIcon;
	Button createButton,clearButton,enterButton,spaceButton,deleteButton;
	LinearLayout keyCodeLayout,writeAreaLayout,operateAreaLayout,operateBtnsLayout;
	public EditText keyCodeInput;
	/**
	 * Stays null until writeAreaLayout first reaches pre-draw, so the onClick branches that touch
	 * it rely on the panel having been drawn once.
	 */
	DJContentView writeView = null;//默认批注或者手写时候的写板view
	ActionHandler actionHandler = new ActionHandler();
	/**
	 * Static and shared by every panel, and read only in the constructor with contains, so it must
	 * be set before construction. An empty string leaves the four optional entries as the layout
	 * defines them.
	 */
	public static String enabledFeatures = "";
	public OperateListener operateListener;//用于操作djcontentview 内容的接口，由构造时传入的context实现
	public String fontsDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/fonts/";
	String sealFilePath = Environment.getExternalStorageDirectory() + "/caltemex/djtest.sel";
	String sealPfxPath = Environment.getExternalStorageDirectory() + "/caltemex/djseal.pfx";
	String sealPassword = "1111";
	private int screenHeight = 0;//屏幕的高度
	private int panelHeight = 0;//屏幕高度的三分之一
	public String editNodeName;
	DJContentView contentView;
	
	/**
	 * The context is cast both to OperateListener and to Activity, so it must be an Activity that
	 * implements the listener, or construction throws ClassCastException.
	 */
	public PdfSignPanel (Context context,DJContentView contentView){
		this.contentView=contentView;
		this.contentView.setMyhandler(actionHandler);//注册djcontentview和当前面板的联系
		operateListener = (OperateListener)context;//注册 djconetentview activity 与pdfsignpanel 的联系
		rootView = LayoutInflater.from(context).inflate(R.layout.moa_todo_caltemex_layout, null);
		this.context=context;
		
		try {
			//先在SDCard建立一个/dianju目录
			File diandjuDir = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "caltemex");
			// The folder must exist before copyAssets runs, because copyStream opens a
			// FileOutputStream directly inside it.
			if (!diandjuDir.exists()) {
				diandjuDir.mkdirs();
			}
			//获取assets中的所有文件名和子目录名，放在data数据中
			String[] data = context.getAssets().list("caltemex");
			// A failure on one file throws out of the loop, so the remaining assets in the list
			// are not copied.
			copyAssets(data);
		} catch (IOException e) {			
			// Without the copies only sealing fails; the panel is still built.
			e.printStackTrace();
			Log.d("caltemex","获取assets资源错误！");
		}

		
		// panelHeight is a third of the display height in pixels, for example 1920 gives 640.
		screenHeight= ((Activity) this.context).getWindowManager().getDefaultDisplay().getHeight();
		panelHeight = screenHeight / 3;
		
		//设置监听，当布局改变时，刷新djcontentview的pdf绘制，主要是当输入板出现或消失时，djcontentview的pdf同步改变。
		rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				contentView.freshPDF();
			}
		});
		
		signTypeLayout = (LinearLayout)rootView.findViewById(R.id.lin_signtype);
		nextPageLayout = (LinearLayout)rootView.findViewById(R.id.lin_nextPage);
		prevPageLayout = (LinearLayout)rootView.findViewById(R.id.lin_propage);
		fullWriteBackLayout = (LinearLayout)rootView.findViewById(R.id.linfullwritebackBtn);
		catLayout = (LinearLayout)rootView.findViewById(R.id.linCat);
		areaWriteLayout = (LinearLayout)rootView.findViewById(R.id.linAreaWrite);
		settingLayout = (LinearLayout)rootView.findViewById(R.id.linSetting);
		fullWriteLayout = (LinearLayout)rootView.findViewById(R.id.linfullscrWrite);
		sealLayout = (LinearLayout)rootView.findViewById(R.id.lingaizhang);
		
		if(enabledFeatures.contains("areawrite")){
			areaWriteLayout.setVisibility(View.VISIBLE);
		}
		
		if(enabledFeatures.contains("fullwrite")){
			fullWriteLayout.setVisibility(View.VISIBLE);
		}
		
		if(enabledFeatures.contains("gaizhang")){
			sealLayout.setVisibility(View.VISIBLE);
		}
		
		if(enabledFeatures.contains("keycodewrite")){
			rootView.findViewById(R.id.linKeyCode).setVisibility(View.VISIBLE);
		}
		
		prevPageLayout.setOnClickListener(this);
		nextPageLayout.setOnClickListener(this);
		backButton =  (Button)rootView.findViewById(R.id.btn_back);
		cleanButton = (Button)rootView.findViewById(R.id.btn_clean);
		cleanButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		writeText = (TextView)rootView.findViewById(R.id.tvWrite);
		catText = (TextView)rootView.findViewById(R.id.tvCat);
		settingText = (TextView)rootView.findViewById(R.id.tvSetting);
		writeIcon = (ImageView)rootView.findViewById(R.id.ivWrite);
		catIcon = (ImageView)rootView.findViewById(R.id.ivCat);
		createButton = (Button)rootView.findViewById(R.id.btncreate);
		clearButton = (Button)rootView.findViewById(R.id.btnClean);
		enterButton = (Button)rootView.findViewById(R.id.btnEnter);
		spaceButton = (Button)rootView.findViewById(R.id.btnSpace);
		deleteButton = (Button)rootView.findViewById(R.id.btnDelete);
		keyCodeLayout = (LinearLayout)rootView.findViewById(R.id.linKeyCode);
		keyCodeInput = (EditText)rootView.findViewById(R.id.et_KeyCode);
		writeAreaLayout = (LinearLayout)rootView.findViewById(R.id.linWriteArea);//手写输入板所在的Layout
		operateAreaLayout = (LinearLayout)rootView.findViewById(R.id.linOperateArea);
		operateAreaLayout.setVisibility(View.GONE);
		operateBtnsLayout = (LinearLayout)rootView.findViewById(R.id.linOperateBtns);
		
		clearButton.setOnClickListener(this);
		createButton.setOnClickListener(this);
		enterButton.setOnClickListener(this);
		spaceButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		areaWriteLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		catLayout.setOnClickListener(this);
		keyCodeLayout.setOnClickListener(this);
		sealLayout.setOnClickListener(this);
		fullWriteLayout.setOnClickListener(this);
		
		keyCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A soft keyboard's Done action arrives with a null event, which is why the event
				// is null-checked before its key code is read. Returning false leaves the default
				// editor handling in place.
				if(actionId==EditorInfo.IME_ACTION_DONE  
                        || (event!=null && 
                        event.getKeyCode()==KeyEvent.KEYCODE_ENTER)){   
					String textValue = keyCodeInput.getText().toString();
					HashMap<String,Object> data = new HashMap<String,Object>();
					data.put("write_nodevalue", textValue);
					operateListener.OperatedjContentView(10, data);
					keyCodeInput.setText("");//发送完成，输入板恢复原样
				}
				return false;
		}});
		

		writeAreaLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				 if( needsInit ) {
					 
					 if (writeView == null) {
						WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
						int width =wm.getDefaultDisplay().getWidth();
						// The pad spans the display width, and its height is the value
						// DensityUtil.dip2px returns for 200.0f, minus 20 pixels.
						writeView = new DJContentView(context,true,width,DensityUtil.dip2px(PdfSignPanel.this.context,200.0f)-20,0);
						
						// Alpha 0 makes the background fully transparent, so the RGB values have
						// no visible effect.
						writeView.setBackgroundColor(Color.argb(0, 255, 250, 227));
						writeView.setPenProp(8, 0);//设置批注笔对象。
						try {
							// Both exceptions are only printed, so the pad is still given its
							// handler, logged in and added even if the license lookup fails; the
							// returned value is only printed.
							String licOK = writeView.getLicOnline("http://www.caltemex.cn:9239", MOABaseInfo.getDJUserId());
							System.out.println("licOK:" + licOK);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						writeView.setMyhandler(pdfHandler);
						writeView.login(ConfigStore.getConfigValue("MOA_KEY_LoginId"), 2, "");
					}
					// Returning true lets this frame draw; needsInit then keeps the add from
					// running again.
					writeAreaLayout.addView(writeView);
					needsInit = false;
				}
				return true;
			}
		});
		
		// isSealEnabled always returns true, so createButton always ends up visible.
		if( isSealEnabled()){
			createButton.setVisibility(View.VISIBLE);
		} else {
			createButton.setVisibility(View.GONE);
		}
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Each name is opened under the assets folder and written under the same name in external
	 * storage. FileOutputStream truncates an existing file, so every construction overwrites the
	 * earlier copies.
	 */
	void copyAssets(String[] data) throws IOException {
        for (String filename : data) {
            InputStream in = this.context.getAssets().open("caltemex"+File.separator + filename );
            copyStream(in, Environment.getExternalStorageDirectory() + "/caltemex/" + filename);
        }
    }

    /**
     * Copies in 1024-byte chunks and closes the input stream in finally, so the caller's stream is
     * closed even when a write fails. The method either returns true or throws; it never returns
     * false.
     */
    public static boolean copyStream(InputStream is, String targetFileName) throws IOException {

        File outputFile = new File(targetFileName);
        OutputStream os = null;
        try {
            os = new FileOutputStream(outputFile);
            int count;
            byte data[] = new byte[1024];
            while ((count = is.read(data)) != -1) {
                os.write(data,0,count);   	           	 
            }

            os.flush();
        } finally {
            is.close();
            if (os != null) {
                os.close();
            }
        }
        
        return true;
    }
    
	private boolean isSealEnabled(){
		return true;
	}
	
	//给写板和DJContentView 设置批注笔属性
    public void setPenAttr(int penType,int color){
    	if (writeView != null) {
    		writeView.setPenAttr(penType, color);
		}
    	if (contentView != null) {
			contentView.setPenAttr(penType, color);
		}
    }
	

	/**
	 * Action codes sent from this class are 1 for recognized pad nodes, 2 for space, 3 for enter,
	 * 4 for a new handwriting node, 5 for delete, 6 for the catalog entry, 7 for settings, 9 for
	 * clear or seal undo, 10 for key-code text, 11 for a new edit box, 13 after sealing, and 14
	 * and 15 for next and previous page.
	 */
	public interface OperateListener{
		public void OperatedjContentView(int actionId, HashMap<String,Object>data);
	}
	
	@Override
	public void onClick(View v){
		if(v==areaWriteLayout){
			operateAreaLayout.setVisibility(View.VISIBLE);
			writeAreaLayout.setVisibility(View.VISIBLE);
			writeView.setVisibility(View.VISIBLE);
			operateBtnsLayout.setVisibility(View.VISIBLE);
			fullWriteBackLayout.setVisibility(View.GONE);
			keyCodeInput.setVisibility(View.GONE);
			Date date = new Date();
			// The yyyyMMddHHmmss pattern gives 14 digits with one-second resolution, so two taps
			// within the same second produce the same node name.
			String handName = "Hand"+new SimpleDateFormat("yyyyMMddHHmmss").format(date);
			HashMap<String,Object> data = new HashMap<String,Object>();
			data.put("write_nodename", handName);
			operateListener.OperatedjContentView(4, data);
			updateSelection(v);
		}else if(v==keyCodeLayout){
			//当点击底部Menu区的输入法菜单时
			operateAreaLayout.setVisibility(View.VISIBLE);
			writeAreaLayout.setVisibility(View.GONE);
			fullWriteBackLayout.setVisibility(View.GONE);
			operateBtnsLayout.setVisibility(View.GONE);
			keyCodeInput.setVisibility(View.VISIBLE);
			writeView.setVisibility(View.GONE);
			Date date = new Date();
			// Kept in a public field so the host can refer to the edit box created by action 11.
			editNodeName = "Edit"+new SimpleDateFormat("yyyyMMddHHmmss").format(date);
			HashMap<String,Object> data = new HashMap<String,Object>();
			data.put("write_nodename", editNodeName);
			operateListener.OperatedjContentView(11, data);//实例化简单编辑框对象
			contentView.freshPDF();
			// Focus is requested after the refresh so typing goes straight to the new edit box.
			keyCodeInput.requestFocus();//使简单编辑框立即有焦点
			updateSelection(v);
		}else if(v==catLayout){//当点击底部Menu区的目录菜单时
			operateAreaLayout.setVisibility(View.GONE);
			writeView.setVisibility(View.GONE);
			operateListener.OperatedjContentView(6, null);
			updateSelection(v);
		}else if(v==settingLayout){//当点击 底部menu区的设置菜单时
			operateListener.OperatedjContentView(7, null);
		}else if(v==createButton){
			  	Date date = new Date();
	       		String handName = "Hand"+new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	       		HashMap<String,Object>data = new HashMap<String,Object>();
	       		data.put("write_nodename", handName);
	       		operateListener.OperatedjContentView(4,data);
		}else if(v==clearButton){
			operateListener.OperatedjContentView(9, null);
		}else if(v==deleteButton){
			operateListener.OperatedjContentView(5, null);
		}else if(v==enterButton){
			operateListener.OperatedjContentView(3, null);
		}else if(v==spaceButton){
			operateListener.OperatedjContentView(2, null);
		}else if (v == sealLayout) {
			TextView tvgz = (TextView)sealLayout.findViewById(R.id.tvgaizhang);
			//先判断当前动作是不是撤销
			String gzStr = tvgz.getText().toString();
			//处理盖章和撤销两种状态
			if(gzStr.equals("撤销")){
				operateListener.OperatedjContentView(9, null);
				tvgz.setText("盖章");
			}else{
				// Sealing is not done here; it runs only when the dialog's positive button is
				// pressed.
				showAlert(context, "提示",
			            "请先签批意见,再盖章,否则意见无效!", "知道了");
				writeView.setVisibility(View.GONE);	
			}
		}else if (v == fullWriteLayout) {
			operateAreaLayout.setVisibility(View.VISIBLE);
			fullWriteBackLayout.setVisibility(View.VISIBLE);
			operateBtnsLayout.setVisibility(View.GONE);
			writeAreaLayout.setVisibility(View.GONE);
			keyCodeInput.setVisibility(View.GONE);
			writeView.setVisibility(View.GONE);	
			contentView.freshPDF();
			// Moves the main view into action 4, the mode this entry uses for full-screen writing,
			// and only when it is not already in it.
			if(contentView.getCurrAction()!=4){
				contentView.setCurrAction(4);
			}
			updateSelection(v);
		}else if(v==backButton){//当全屏手写时，点击返回按钮时
			// fullWriteLayout is disabled only when updateSelection last marked it, so back
			// (undoAll(false)) and clean (undoAll(true)) do nothing in any other mode.
			if(!fullWriteLayout.isEnabled()){
				contentView.undoAll(false);
			}
		}else if(v==cleanButton){//当全屏手写时，点击删除按钮时
			if(!fullWriteLayout.isEnabled()){
				contentView.undoAll(true);
			}
		}
		else if(v==nextPageLayout){
			operateListener.OperatedjContentView(14,null);
		}
		else if(v==prevPageLayout){
			operateListener.OperatedjContentView(15,null);
		}
		
		
		
	}
	 /**
	  * getNodes is read before undoAll(true) clears the pad; in the other order the result would
	  * be lost. Codes 2 and 3 carry an empty map here, while onClick sends null for the same
	  * codes.
	  */
	 Handler pdfHandler = new Handler() {
	        public void handleMessage(Message msg) {
	        	String nodes = writeView.getNodes();
	    		HashMap<String, Object> data = new HashMap<String, Object>();
	    		writeView.undoAll(true);//清除写板上的内容
	    		if (nodes.equals("-1")) {//等于-1, 意见框空格
	    			//空格
	    			operateListener.OperatedjContentView(2, data);
	    		} else if (nodes.equals("-2")) {//等于-2, 意见框回车功能.
	    			//回车
	    			operateListener.OperatedjContentView(3, data);
	    		} else {
	    			data.put("node", nodes);
	    			operateListener.OperatedjContentView(1, data);
	    		}
	            super.handleMessage(msg);
	        }

	 };

	 //用于与djcontentview的交互
	class ActionHandler extends Handler{
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what){
				case 10001:
					if(sealLayout!=null){
						sealLayout.setEnabled(true);
					}
					TextView tv = (TextView)sealLayout.findViewById(R.id.tvgaizhang);
					tv.setText("撤销");
					// Resets the main view's action to 0 once the seal is reported, leaving any
					// writing mode.
					contentView.setCurrAction(0);
					break;
			}
		}
	}
	
    /**
     * The message goes through Html.fromHtml, so markup in it is rendered. The positive button
     * marks the seal entry, places the seal using the three seal fields, sends action 13 and hides
     * the operate area. There is no negative button, so dismissing the dialog any other way places
     * no seal.
     */
    private void showAlert(Context context, String title,String message,String positiveMsg) {
        new AlertDialog.Builder(context)  
        .setTitle(title)
        .setPositiveButton(positiveMsg,
        new DialogInterface.OnClickListener() {  
               public void onClick(DialogInterface dialog, int whichButton) {  
        		updateSelection(sealLayout);
        		contentView.addSeal(sealFilePath, sealPfxPath, sealPassword, 2);
        		operateListener.OperatedjContentView(13, null);
        		operateAreaLayout.setVisibility(View.GONE);
        		}
               }).setMessage(Html.fromHtml(message))
               .create().show();
    }
    
    /**
     * Re-enables all five mode entries and then disables the tapped one, leaving a single disabled
     * entry as the current-mode marker. Settings and the page buttons are not part of this group.
     */
    private void updateSelection(View v){
		fullWriteLayout.setEnabled(true);
		areaWriteLayout.setEnabled(true);
		keyCodeLayout.setEnabled(true);
		sealLayout.setEnabled(true);
		catLayout.setEnabled(true);
		v.setEnabled(false);
    }
	
}
