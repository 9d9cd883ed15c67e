/*
 * Collects the user's choices for the next step of a workflow operation and submits them. The
 * operation model comes in through the intent, and the current step's SplitType decides which
 * target activities get a handler row: "10" shows every target, "20" shows only targets named in
 * chooseTargetGuids, and "30" shows one target that the user can switch from an action sheet.
 * Handlers are picked in MOAChoosePersonActivity, which reports back through checkedCallBack, and
 * each row's picks are kept in its own holder. Pressing the nav-bar right button can upload a
 * signed PDF first; refresh then calls Commit, and a successful commit response finishes the
 * screen with RESULT_OK.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.actionsheet.ActionSheetDialog;
import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.mobileoa.action.ContactSyncAction;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.model.MOADealTargetActivityModel;
import com.quaralia.mobileoa.model.MOAOperationModel;
import com.quaralia.mobileoa.model.MOATargetActivityInfoModel;
import com.quaralia.mobileoa.model.MOATodoOpinionModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.task.CommitTask;
import com.quaralia.mobileoa.task.UploadFileTask;
import com.quaralia.mobileoa.utils.EpointEditTextView;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MOATodoNextStepActivity extends MOABaseActivity implements View.OnClickListener,
   ActionSheetDialog.OnItemClickListener, CallbackHolder.RefreshListener,
   MOAChoosePersonActivity.CheckCallBack, EpointEditTextView.EpointEditTextCallBack
{

   @InjectView(R.id.linAllView)
   LinearLayout linAllView;

   LinearLayout linActivityInfo;
   LinearLayout linCurrentTarget;
   LinearLayout linImportDegree;

   TextView tvCurrentStepName;
   TextView tvCurrentOperationName;
   TextView tvCurrentTargetName;
   TextView tvImportDegree;

   MOAOperationModel currentOperation;
   MOATargetActivityInfoModel currentTargetModel;

   MOATodoAction moaTodoAction;
   ContactSyncAction moaContactAction;

   LinearLayout alloperateLin;
   LinearLayout linBottom;
   EditText etOpinion;
   Button btnPersonOpinion;
   Button btnCommOpinion;
   ToggleButton togSendMessage;

   /**
    * Tracks the send-message toggle; Commit sends it as "1" or "0".
    */
   boolean messageIssend = false;
   public String MessageItemGuid;
   public String PdfOrNodes;
   public String Nodes;
   /**
    * Target guids joined with ';'. addSplitType10 appends every target's guid, and addSplitType20
    * keeps a target when its guid is a substring of this string. In Commit, an empty or null value
    * means only currentTargetModel is submitted.
    */
   String chooseTargetGuids;

   HashMap<String, String> activityHandlerPerson = new HashMap<>();
   /**
    * Holds one holder per visible target row, in display order. checkedCallBack and removeUser
    * find holders by activity guid, and Commit turns each one into a submitted target.
    */
   List<ChoosePesronViewHolder> choosePersonLst = new ArrayList<>();

   /**
    * Null means the list has not been fetched yet. The first button press loads it, and refresh
    * caches the parsed result here.
    */
   List<MOATodoOpinionModel> commOpinionLst = null;
   List<MOATodoOpinionModel> userOpinionLst = null;

   /**
    * Holds the texts of the opinion list shown most recently; onItemClick indexes into this array.
    */
   String[] opinionLst;

   /**
    * Task ids that refresh uses to tell an upload result from a commit result.
    */
   int UploadFileTaskId = 91;
   int CommitTaskId = 92;

   public MOATodoNextStepActivity()
   {

   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Set the theme before setLayout, so the inflated views and the action sheets use the
      // ActionSheet style.
      getActivity().setTheme(R.style.ActionSheetStyleIOS7);
      setLayout(R.layout.moa_todo_nextstep_layout);
      getNbBar().setNBTitle("");

      moaTodoAction = new MOATodoAction(this);
      moaContactAction = new ContactSyncAction(this);

      Intent intent = getIntent();
      currentOperation = (MOAOperationModel) intent
         .getSerializableExtra("operationmodel");
      MessageItemGuid = intent.getStringExtra("messageitemguid");
      PdfOrNodes = intent.getStringExtra("pdfornodes");
      Nodes = intent.getStringExtra("pdfcontent");

      // Present only when an earlier screen already chose target branches; split type "20" filters
      // its rows against it.
      if (intent.hasExtra("choosetargetguids"))
      {
         chooseTargetGuids = intent.getStringExtra("choosetargetguids");
         Log.i("choosetarget", chooseTargetGuids);
      }
      getNbBar().nbRightText.setText("");

      getNbBar().nbRightText.setVisibility(View.VISIBLE);
      initLayout();
   }

   @SuppressWarnings("deprecation")
   public void initLayout()
   {

      linActivityInfo = (LinearLayout) LayoutInflater.from(getActivity())
         .inflate(R.layout.moa_todonextstep_top_layout, null);
      tvCurrentStepName = (TextView) linActivityInfo
         .findViewById(R.id.moa_todonext_currentstep);
      tvCurrentOperationName = (TextView) linActivityInfo
         .findViewById(R.id.moa_todonext_currentOperate);
      tvCurrentTargetName = (TextView) linActivityInfo
         .findViewById(R.id.moa_todonext_currenttarget);
      tvCurrentStepName.setText(MOATodoAction.currentStep.ActivityName);
      tvCurrentOperationName.setText(currentOperation.OperationName);

      linCurrentTarget = (LinearLayout) linActivityInfo
         .findViewById(R.id.linCurrentTarget);
      linCurrentTarget.setOnClickListener(this);

      linAllView.addView(linActivityInfo);

      // alloperateLin must exist before any addSplitType call, because each holder's constructor
      // adds its row straight into it.
      String SplitType = MOATodoAction.currentStep.SplitType;
      alloperateLin = new LinearLayout(this);
      alloperateLin.setLayoutParams(new LinearLayout.LayoutParams(
         LinearLayout.LayoutParams.FILL_PARENT,
         LinearLayout.LayoutParams.WRAP_CONTENT));
      alloperateLin.setOrientation(LinearLayout.VERTICAL);
      linAllView.addView(alloperateLin);

      if (currentOperation.TargetActivityList != null
         && currentOperation.TargetActivityList.size() != 0)
      {
         // With split types "10" and "20" the targets are fixed, so the target picker row stays
         // hidden.
         if (SplitType.equals("10"))
         {
            linCurrentTarget.setVisibility(View.GONE);
            addSplitType10();

         }
         else if (SplitType.equals("20"))
         {
            linCurrentTarget.setVisibility(View.GONE);
            addSplitType20();
         }
         else if (SplitType.equals("30"))
         {
            linCurrentTarget.setVisibility(View.VISIBLE);
            // Starts with the first target. The user can change it later through the
            // linCurrentTarget action sheet.
            if (currentOperation.TargetActivityList.size() > 0)
            {
               currentTargetModel = currentOperation.TargetActivityList
                  .get(0);
               addSplitType30();
               setCurrentTarget();
            }
         }

         linBottom = (LinearLayout) LayoutInflater.from(this).inflate(
            R.layout.moa_todo_opinion, null);
         linAllView.addView(linBottom);

         etOpinion = (EditText) linBottom.findViewById(R.id.etTodoOpinion);
         // Fills in the operation's default opinion so the user starts from it instead of an empty
         // field.
         if (!currentOperation.DefaultOpinion.equals(""))
         {
            etOpinion.setText(currentOperation.DefaultOpinion);
         }

         btnPersonOpinion = (Button) linBottom
            .findViewById(R.id.btnPersonOpinion);
         btnPersonOpinion.setOnClickListener(this);

         btnCommOpinion = (Button) linBottom.findViewById(R.id.btncommOpinion);
         btnCommOpinion.setOnClickListener(this);

         togSendMessage = (ToggleButton) linBottom
            .findViewById(R.id.tbsendMessage);
         togSendMessage.setOnToggleChanged(new ToggleButton.OnToggleChanged()
         {
            @Override
            public void onToggle(boolean on)
            {
               messageIssend = on;
            }
         });

         linImportDegree = (LinearLayout) linBottom
            .findViewById(R.id.linImport);
         linImportDegree.setOnClickListener(this);
         tvImportDegree = (TextView) linBottom.findViewById(R.id.tvImport);
         tvImportDegree.setText("");
         // Default importance is 1. The importance sheet later stores the index plus one as a
         // String, and Commit reads it through toString, so both forms become "1" to "3".
         tvImportDegree.setTag(1);

         // Operations marked "20" skip user input and commit straight away with the defaults
         // gathered above.
         if (currentOperation.Is_ShowOperationPage.equals("20"))
         {
            Commit();
         }
      }
      else
      {
         // With no target branches, the opinion views are never built, and hiding the right button
         // keeps onNBRight from starting a commit.
         StatusDialogHelper.showErrorMessage(this, "未配置下一步活动分支");
         getNbBar().nbRightText.setVisibility(View.GONE);
      }
   }

   final void setCurrentTarget()
   {
      tvCurrentTargetName.setText(currentTargetModel.ActivityName);
   }

   public void addSplitType10()
   {
      for (MOATargetActivityInfoModel m : currentOperation.TargetActivityList)
      {
         chooseTargetGuids += m.ActivityGuid + ";";
         addOperationLayout(m);
      }
   }

   public void addSplitType20()
   {
      for (MOATargetActivityInfoModel m : currentOperation.TargetActivityList)
      {
         if (chooseTargetGuids.contains(m.ActivityGuid))
         {
            addOperationLayout(m);
         }
      }
   }

   public void addSplitType30()
   {
      addOperationLayout(currentTargetModel);
   }

   public void addPYType(MOATargetActivityInfoModel m)
   {
      LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
         R.layout.moa_todonext_operation_layout, null);
      ImageButton ibAdduser = (ImageButton) layout
         .findViewById(R.id.ibAddUser);
      ibAdduser.setOnClickListener(new AddPersonOnclick());
      ibAdduser.setTag(m);
      layout.setTag(m);
      TextView tvActivityName = (TextView) layout
         .findViewById(R.id.tvActvityName);
      tvActivityName.setText(m.ActivityName);
   }

   /**
    * The holder's constructor inflates the row and adds it to alloperateLin itself, so creating
    * the holder is enough to show the row.
    */
   public void addOperationLayout(MOATargetActivityInfoModel target)
   {
      ChoosePesronViewHolder holder = new ChoosePesronViewHolder(target);
      choosePersonLst.add(holder);
   }

   @Override
   public void refresh(int taskId, Object data)
   {
      // Hides the spinner for every task result. Commit shows it again when it runs after an
      // upload.
      hideLoading();

      if (taskId == UploadFileTaskId)
      {
         // The upload result only decides whether a message is shown; the commit runs whether the
         // upload succeeded or not.
         if ((Boolean) data)
         {
            StatusDialogHelper.showMessage(getActivity(), "");
         }
         Commit();
      }
      else if (taskId == CommitTaskId)
      {
         new ResponseHandler(this, (JsonObject) data,
            new ResponseHandler.BusinessOkCallback()
            {

               @Override
               public void deal()
               {
                  StatusDialogHelper.showMessage(getActivity(), "");
                  // Tells the caller that the step was handled before this screen closes.
                  setResult(RESULT_OK);
                  finish();
               }
            }, null, null, null).handleResponse();

      }
      else if (taskId == 3 || taskId == 4)
      {
         new ResponseHandler(this, (JsonObject) data,
            new ResponseHandler.BusinessOkCallback()
            {

               @Override
               public void deal()
               {
                  // Task 3's result is parsed into the common opinion list and task 4's into the
                  // user's own list; both are cached so later presses skip the request.
                  if (taskId == 3)
                  {
                     commOpinionLst = moaTodoAction
                        .parseOpinions((JsonObject) data);
                     showOpinions(commOpinionLst);
                  }
                  else
                  {
                     userOpinionLst = moaTodoAction
                        .parseOpinions((JsonObject) data);
                     showOpinions(userOpinionLst);
                  }

               }
            }, null, null, null).handleResponse();

      }
   }

   @Override
   public void checkedCallBack(String activityguid,
      ArrayList<MOAUserModel> checkUserModels,
      HashMap<String, Object> checkObject)
   {
      // Builds the name, guid and org-unit guid lists in one pass so that their positions line up
      // for setUsers.
      ArrayList<String> checkedNames = new ArrayList<>();
      ArrayList<String> checkedGuid = new ArrayList<>();
      ArrayList<String> ouGuids = new ArrayList<>();
      for (MOAUserModel userModel : checkUserModels)
      {
         checkedGuid.add(userModel.UserGuid);
         checkedNames.add(userModel.DisplayName);
         ouGuids.add(userModel.OUGuid);
      }
      for (ChoosePesronViewHolder holder : choosePersonLst)
      {
         // Only the holder whose target guid matches the activity guid reported back receives the
         // new selection. Its map is replaced outright, and its counter shows the number of users.
         if (holder.targetModel.ActivityGuid.equals(activityguid))
         {
            holder.choosedPerson = checkObject;
            holder.eetv.setUsers(checkedNames, checkedGuid, ouGuids);
            holder.tvChoosedPerson.setText(checkedNames.size() + "");
         }
      }
   }

   @Override
   public void removeUser(EpointEditTextView eetv)
   {
      for (ChoosePesronViewHolder holder : choosePersonLst)
      {
         // EETTAG holds the target's activity guid, which is set in the holder constructor, so
         // this finds the row whose edit view changed.
         if (holder.eetv.EETTAG.equals(eetv.EETTAG))
         {
            holder.eetv = eetv;
            holder.tvChoosedPerson.setText(eetv.getGuidList().size() + "");
            List<String> guidLst = eetv.getGuidList();
            // Prunes the selection map to the guids still in the view. For example, a map of
            // {a,b,c} with a view holding [a,c] becomes {a,c}, and the counter reads 2.
            HashMap<String, Object> goodMap = new HashMap<>();
            for (String g : guidLst)
            {
               if (holder.choosedPerson.containsKey(g))
               {
                  goodMap.put(g, holder.choosedPerson.get(g));
               }
            }
            holder.choosedPerson.clear();
            holder.choosedPerson.putAll(goodMap);
         }
      }
   }

   @Override
   public void onItemClick(int position)
   {
      // Replaces the whole opinion text with the chosen entry and adds a newline.
      etOpinion.setText(opinionLst[position] + "\n");
   }

   class ChoosePesronViewHolder
   {
      ImageButton ibadduser;
      TextView tvChoosedPerson;
      EpointEditTextView eetv;
      MOATargetActivityInfoModel targetModel;
      TextView tvActivityName;
      /**
       * Maps user guid to the user object. getChoosePersonGuids reads only the keys, so the keys
       * are what gets submitted.
       */
      HashMap<String, Object> choosedPerson = new HashMap<>();
      ChoosePesronViewHolder currentChooseModel;
      /**
       * Copied from the target so that Commit can tell whether choosing a handler is required for
       * this row.
       */
      String Is_ShowSelectUser = "";

      public ChoosePesronViewHolder(MOATargetActivityInfoModel m)
      {
         LinearLayout layout = (LinearLayout) LayoutInflater.from(
            MOATodoNextStepActivity.this).inflate(
            R.layout.moa_todonext_operation_layout, null);
         ibadduser = (ImageButton) layout.findViewById(R.id.ibAddUser);
         tvChoosedPerson = (TextView) layout
            .findViewById(R.id.tvChoosedPerosn);
         eetv = (EpointEditTextView) layout.findViewById(R.id.eetChoosePerson);
         eetv.setVisible(false);
         eetv.EETTAG = m.ActivityGuid;
         targetModel = m;
         tvActivityName = (TextView) layout.findViewById(R.id.tvActvityName);
         tvActivityName.setText(m.ActivityName);

         // Only editable targets ("10") get an add button. Its tag is this holder, which
         // AddPersonOnclick reads back to find the target and current selection.
         if (m.Is_TargetTransactor_Editable.equals("10"))
         {
            ibadduser.setOnClickListener(new AddPersonOnclick());
            alloperateLin.addView(layout);
            currentChooseModel = this;
            ibadduser.setTag(currentChooseModel);
         }
         else
         {
            ibadduser.setVisibility(View.GONE);
            tvChoosedPerson.setVisibility(View.GONE);
            alloperateLin.addView(layout);
            currentChooseModel = this;
         }
         Is_ShowSelectUser = m.Is_ShowSelectUser;
         // Rows whose targets don't show user selection ("1") stay hidden, but they still take
         // part in Commit.
         if (m.Is_ShowSelectUser.equals("1"))
         {
            layout.setVisibility(View.VISIBLE);
         }
         else
         {
            layout.setVisibility(View.GONE);
         }
         // Default transactors arrive as ';'-separated guids and names, paired by position. For
         // example, guids "g1;;g2" with names "A; ;B" keep g1/A and g2/B, skip the empty guid, and
         // the counter shows 2.
         if (m.DefaultTransactorList != null
            && !m.DefaultTransactorList.UserGuid.equals(""))
         {
            String[] guids = m.DefaultTransactorList.UserGuid.split(";");
            String[] names = m.DefaultTransactorList.UserName.split(";");
            ArrayList<String> guidf = new ArrayList<>();
            ArrayList<String> namef = new ArrayList<>();
            ArrayList<String> ouguid = new ArrayList<>();

            for (int i = 0; i < guids.length; i++)
            {
               String guid = guids[i];
               String name = names[i].trim();
               if (!guid.equals(""))
               {
                  guidf.add(guid);
                  namef.add(name);
                  ouguid.add("");
                  // Fills the selection map as well as the view, so default users are submitted
                  // even if the picker is never opened.
                  choosedPerson.put(guid, moaContactAction.getUserByGuid(guid));
               }
            }

            eetv.setUsers(namef, guidf, ouguid);
            tvChoosedPerson.setText(guidf.size() + "");
         }
      }
   }

   class AddPersonOnclick implements View.OnClickListener
   {
      @Override
      public void onClick(View v)
      {
         ChoosePesronViewHolder currentModel = (ChoosePesronViewHolder) v
            .getTag();
         Intent intent = new Intent(getActivity(), MOAChoosePersonActivity.class);
         intent.putExtra("CheckTag", currentModel.targetModel.ActivityGuid);
         // The picker reports through this static callback, so it must be set before the activity
         // starts.
         MOAChoosePersonActivity.checkCallBack = MOATodoNextStepActivity.this;
         intent.putExtra("TransactorFilterUserNames",
            currentModel.targetModel.TransactorFilterList.UserName);
         intent.putExtra("TransactorFilterUserGuids",
            currentModel.targetModel.TransactorFilterList.UserGuid);

         // Passes the current selection so the picker opens with these users already checked.
         if (currentModel.choosedPerson != null)
         {
            intent.putExtra("CheckObjct", currentModel.choosedPerson);
         }
         startActivity(intent);
      }
   }

   @Override
   public void onClick(View v)
   {
      if (v == linCurrentTarget)
      {
         // Lists every target name, so the sheet index matches a position in TargetActivityList.
         String[] targetNames = new String[currentOperation.TargetActivityList
            .size()];
         for (int i = 0; i < currentOperation.TargetActivityList.size(); i++)
         {
            targetNames[i] = currentOperation.TargetActivityList.get(i).ActivityName;
         }

         ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
         dialog.setTitle("");
         dialog.setItems(targetNames);
         dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener()
         {
            @Override
            public void onItemClick(int index)
            {
               MOATargetActivityInfoModel m = currentOperation.TargetActivityList
                  .get(index);

               if (index < currentOperation.TargetActivityList.size())
               {
                  if (currentTargetModel != null)
                  {
                     // Rebuilds only when a different target is picked. Clearing the rows and
                     // holders drops the handlers chosen for the previous target, and
                     // addSplitType30 adds one fresh row.
                     if (currentTargetModel != m)
                     {
                        currentTargetModel = m;
                        alloperateLin.removeAllViews();
                        choosePersonLst.clear();
                        addSplitType30();
                     }
                  }
                  else
                  {
                     currentTargetModel = m;
                     alloperateLin.removeAllViews();
                     choosePersonLst.clear();
                     addSplitType30();
                  }
                  setCurrentTarget();
               }

            }
         });
         dialog.setCancelable(true);
         dialog.show();

      }
      else if (v == linImportDegree)
      {
         final String[] importflags = new String[] { "", "", "" };
         ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
         dialog.setTitle("");
         dialog.setItems(importflags);
         dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener()
         {
            @Override
            public void onItemClick(int index)
            {
               String selectFlag = importflags[index];
               tvImportDegree.setText(selectFlag);
               // Stores the importance as index plus one. For example, picking the third entry
               // gives tag "3", which Commit sends as importDegree.
               tvImportDegree.setTag(String.valueOf(index + 1));
            }
         });
         dialog.setCancelable(true);
         dialog.show();
      }
      else if (v == btnCommOpinion)
      {
         // Fetches the list on the first press only; refresh later shows it and caches it.
         if (commOpinionLst == null)
         {
            moaTodoAction.loadCommOpinions();
         }
         else
         {
            showOpinions(commOpinionLst);
         }
      }
      else if (v == btnPersonOpinion)
      {
         if (userOpinionLst == null)
         {
            moaTodoAction.loadUserOpinions();
         }
         else
         {
            showOpinions(userOpinionLst);
         }
      }
   }

   final void showOpinions(List<MOATodoOpinionModel> lst)
   {
      // An empty list shows a message instead of an empty dialog.
      if (lst.size() == 0)
      {
         StatusDialogHelper.showMessage(getActivity(), "");
      }
      else
      {
         opinionLst = new String[lst.size()];
         for (int i = 0; i < lst.size(); i++)
         {
            opinionLst[i] = lst.get(i).OpinionText;
         }
         moaTodoAction.showOpinionDialog(opinionLst, etOpinion);
      }
   }

   @Override
   public void onNBRight()
   {
      super.onNBRight();
      // Upload the signed PDF first only when the sign type is 0, the signed file exists on disk
      // and the document is in PDF mode. The upload result then arrives in refresh, which calls
      // Commit.
      if (MOABaseInfo.getSignWriteType() == 0
         && new File(MOATodoAction.getSignPdfPath()).exists()
         && "pdf".equals(PdfOrNodes))
      {
         List<HashMap<String, Object>> attachments = new ArrayList<>();
         HashMap<String, Object> attachment = new HashMap<>();
         // Each upload gets a fresh random attachment guid and the fixed name "GW.pdf".
         attachment.put("attachGuid", UUID.randomUUID().toString());
         attachment.put("path", MOATodoAction.getSignPdfPath());
         attachment.put("name", "GW.pdf");
         attachments.add(attachment);
         UploadFileTask task = new UploadFileTask(UploadFileTaskId, this);
         task.attachments = attachments;
         task.messageGuid = MessageItemGuid;
         task.fileType = "PDF";
         task.start();
      }
      else
      {
         Commit();
      }

   }

   public void Commit()
   {
      // The spinner is shown before validation, so every early return below must call hideLoading.
      showLoading();
      CommitTask task = new CommitTask(CommitTaskId, this);
      // Operations marked "10" require an opinion, and an empty field stops the commit here.
      if (currentOperation.Is_RequireOpinion.equals("10")
         && etOpinion.getText().toString().equals(""))
      {
         StatusDialogHelper.showMessage(getActivity(), "");
         hideLoading();
         return;
      }
      task.messageGuid = MessageItemGuid;
      task.opinion = etOpinion.getText().toString();
      task.operationGuid = currentOperation.OperationGuid;
      if (messageIssend)
      {
         task.sendMessage = "1";
      }
      else
      {
         task.sendMessage = "0";
      }
      task.importDegree = tvImportDegree.getTag().toString();
      task.pdfOrNodes = PdfOrNodes;
      // Only "pdf" and "nodes" are sent as given; any other value is sent as empty. Node content
      // goes only with "nodes".
      if (PdfOrNodes.equals("pdf"))
      {
         task.pdfOrNodes = "pdf";
      }
      else if (PdfOrNodes.equals("nodes"))
      {
         task.pdfOrNodes = "nodes";
         task.nodes = Nodes;
      }
      else
      {
         task.pdfOrNodes = "";
         task.nodes = "";
      }
      List<MOADealTargetActivityModel> targetList = new ArrayList<>();

      // For this operation kind, no target list is built. A holder with an empty activity guid
      // supplies pyHandlePersonOther, and any other holder supplies pyHandlePerson, with the last
      // such holder winning.
      if (currentOperation.IsSongPY.equals("1")
         && currentOperation.PYNeedUsers.equals("1"))
      {
         String[] yss = chooseTargetGuids.split(";");
         for (ChoosePesronViewHolder holder : choosePersonLst)
         {
            MOADealTargetActivityModel dealModel = new MOADealTargetActivityModel();
            dealModel.ActivityGuid = holder.targetModel.ActivityGuid;
            dealModel.HandlePerson = getChoosePersonGuids(holder.choosedPerson);
            if (dealModel.ActivityGuid.equals(""))
            {
               task.pyHandlePersonOther = dealModel.HandlePerson;
               continue;
            }
            else
            {
               task.pyHandlePerson = dealModel.HandlePerson;
            }
         }
      }
      else
      {
         task.pyHandlePerson = "";
         task.pyHandlePersonOther = "";
         // Without preselected targets, only the current single target (split type "30") is
         // submitted, with handlers from its matching holder.
         if (chooseTargetGuids == null || chooseTargetGuids.equals(""))
         {
            String tempChoosedTarget = currentTargetModel.ActivityGuid;
            String choosedUserGuids = "";
            MOADealTargetActivityModel dealModel = new MOADealTargetActivityModel();
            for (ChoosePesronViewHolder holder : choosePersonLst)
            {
               if (holder.targetModel.ActivityGuid.equals(tempChoosedTarget))
               {
                  choosedUserGuids = getChoosePersonGuids(holder.choosedPerson);
                  // A visible selection row with no chosen user stops the commit with an alert.
                  if (holder.Is_ShowSelectUser.equals("1")
                     && choosedUserGuids.equals(""))
                  {
                     StatusDialogHelper.showAlert(getActivity(), "请选择处理人!");
                     hideLoading();
                     return;
                  }
               }
            }
            dealModel.ActivityGuid = tempChoosedTarget;
            dealModel.HandlePerson = choosedUserGuids;
            targetList.add(dealModel);
         }
         else
         {
            // With preselected targets, every holder is submitted, and each visible row must have
            // at least one handler.
            for (ChoosePesronViewHolder holder : choosePersonLst)
            {
               MOADealTargetActivityModel dealModel = new MOADealTargetActivityModel();
               dealModel.ActivityGuid = holder.targetModel.ActivityGuid;
               String fp = getChoosePersonGuids(holder.choosedPerson);
               if (holder.Is_ShowSelectUser.equals("1") && fp.equals(""))
               {
                  StatusDialogHelper.showAlert(getActivity(), "请选择处理人!");
                  hideLoading();
                  return;
               }
               else
               {
                  dealModel.HandlePerson = fp;
                  targetList.add(dealModel);
               }

            }
         }
      }
      task.targetList = targetList;
      task.start();
   }

   /**
    * Joins the map's keys, each followed by ';'. For example, keys g1 and g2 give "g1;g2;", in
    * HashMap iteration order, and an empty map gives "".
    */
   private String getChoosePersonGuids(HashMap<String, Object> target)
   {
      String choosedGuids = "";
      Iterator<Map.Entry<String, Object>> its = target.entrySet().iterator();
      while (its.hasNext())
      {
         Map.Entry<String, Object> e = its.next();
         choosedGuids += e.getKey() + ";";
      }
      return choosedGuids;
   }
}
