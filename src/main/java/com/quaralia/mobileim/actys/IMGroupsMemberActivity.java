/*
 * Shows the members of one group or discussion group, taken from the intent's type and groupId.
 * initData first shows the members already in ChatDataStore, then starts a MemberListTask, which
 * reports back through refresh. When the task succeeds, refresh reloads the list from the store.
 * Pulling down the list starts the same task again. The activity and its adapter share memberList.
 * Tapping a row looks up that member's contact record and opens the contact detail screen.
 */
package com.quaralia.mobileim.actys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.support.ServiceConfig;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.model.IMGroupMemberModel;
import com.quaralia.mobileim.sync.MemberListTask;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.ContactSyncAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.HashMap;
import java.util.List;

public class IMGroupsMemberActivity extends MOABaseActivity implements CallbackHolder.RefreshListener {
    private MyAdapter adapter;
    private String type;
    private String groupId;
    @InjectView(R.id.im_lv)
    ListView lv;
    private List<IMGroupMemberModel> memberList;

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;
    /**
     * A final field set from a constant counts as a compile-time constant, so refresh can use it
     * as a switch case label; it is the same id given to every MemberListTask.
     */
    public final int GetGroupMembers_TaskId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate uses refreshLayout and lv right after this call, so both must already be bound
        // by then.
        setLayout(R.layout.im_currentfriends_activity);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGroupMembers();
            }
        });
        initData();
    }

    private void initData() {
        // type is both the store and task filter and the title selector: "1" and "2" each set
        // their own title, and any other value keeps the default title.
        type = getIntent().getStringExtra("type");
        groupId = getIntent().getStringExtra("groupId");
        // Cached members appear at once; the task started below replaces them when it succeeds.
        memberList = ChatDataStore.getMembers(groupId, type);
        adapter = new MyAdapter(this);
        lv.setAdapter(adapter);
        if ("1".equals(type)) {
            getNbBar().setNBTitle("群成员");
        } else if ("2".equals(type)) {
            getNbBar().setNBTitle("讨论组成员");
        }
        // One network load starts on every create, without waiting for a swipe.
        getGroupMembers();
    }

    /**
     * Each call builds a new task with the same id and this activity as listener, so every result,
     * from the first load or a swipe, ends in refresh.
     */
    final void getGroupMembers() {
        MemberListTask task = new MemberListTask(GetGroupMembers_TaskId, this);
        task.id = groupId;
        task.type = type;
        task.start();
    }

    @OnItemClick(R.id.im_lv)
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // position indexes memberList directly, which works because the adapter draws rows from
        // the same list in the same order.
        String userguid = ChatDataStore.toUserGuid(memberList.get(position).memberid);
        HashMap<String, Object> user = new ContactSyncAction(this).getUserByGuid(userguid);
        // An empty map means the member is not in the local contact data, so a message asks the
        // user to sync first instead of opening an empty detail screen.
        if (!user.isEmpty()) {
            Intent intent = new Intent(getActivity(), MOAContactsDetailActivity.class);
            intent.putExtra("userMap", user);
            startActivity(intent);
        } else {
            StatusDialogHelper.showMessage(getContext(), "个人信息异常,请先同步数据!");
        }
    }

    @Override
    public void refresh(int taskId, Object result) {
        // The spinner is stopped for any task id and either outcome, so a failed refresh does not
        // leave it spinning.
        refreshLayout.setRefreshing(false);
        switch (taskId) {
            case GetGroupMembers_TaskId:
                // The result is unboxed as a Boolean; true means the store has been updated, so
                // the list is read again from ChatDataStore rather than from the result.
                if ((Boolean) result) {
                    memberList.clear();
                    // Clearing and refilling keeps the same list object, which the adapter and the
                    // click handler both read.
                    memberList.addAll(ChatDataStore.getMembers(groupId, type));
                    adapter.notifyDataSetChanged();
                } else {
                    StatusDialogHelper.showMessage(getContext(), "成员信息刷新失败!");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Caches a row's two child views so findViewById runs only when a row is first inflated.
     */
    public final class ViewHolder {
        public RoundedImageView img;
        public TextView title;
    }

    public class MyAdapter extends BaseAdapter {
        ViewHolder holder = null;
        private LayoutInflater mInflater;
        /**
         * Screen size, used below as the bound when working out the memory-cache key for a failed
         * image.
         */
        int width;
        int height;
        ImageLoader imageLoader;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
            imageLoader = ImageLoader.getInstance();
        }

        @Override
        public int getCount() {
            return memberList.size();
        }

        @Override
        public Object getItem(int position) {
            return memberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewgroup) {
            // A new row gets the default head image before any avatar loads; recycled rows reuse
            // their cached views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.im_groups_item_view, null);
                holder.img = (RoundedImageView) convertView.findViewById(R.id.iv_icon);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.img.setImageResource(R.drawable.img_man_head_bg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = memberList.get(position).name;
            // A member whose ismanager is exactly "1" gets a manager suffix after the name; any
            // other value shows the name alone.
            if ("1".equals(memberList.get(position).ismanager)) {
                name += "(管理员)";
            }
            holder.title.setText(name);
            // The avatar URL is built from the member id, converted to a user guid the same way
            // the click handler does.
            String url = ContactPhotoUtils.getPhotoUrl(ChatDataStore.toUserGuid(memberList.get(position).memberid));
            // The display options use the same default head drawable, so loading, failed and fresh
            // rows all start from one placeholder.
            imageLoader.displayImage(url, holder.img, ServiceConfig.buildImageOptions(R.drawable.img_man_head_bg), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // cache the default head image under this uri's key so it is shown instead of the failed one
                    String key = MemoryCacheUtils.generateKey(imageUri, ImageSizeUtils.defineTargetSizeForView(new ImageViewAware((ImageView) view), new ImageSize(width, height)));
                    // The key is built from the URI and the view's target size, bounded by the
                    // screen size. The default image is stored only if nothing is cached under
                    // that key yet, so a bitmap already cached there is kept.
                    if (imageLoader.getMemoryCache().get((key)) == null) {
                        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.img_man_head_bg);
                        imageLoader.getMemoryCache().put((key), image);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            return convertView;
        }
    }
}
