/*
 * Lets the user browse external storage one folder at a time and returns the chosen file's
 * absolute path to whoever started it. onCreate lists the storage root into fileList and
 * FileAdapter draws the rows of that list. FileItemClickListener handles taps: it pushes a folder
 * onto pathStack and relists it, calls navigateBack, or finishes with the file path as the result.
 * fileList and pathStack are shared mutable state, and every time fileList is replaced the adapter
 * must be notified afterwards. Callers launch the screen through either start overload so that the
 * title-bar extras are present.
 */
package com.briralin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.resource.ThemeResources;
import com.quaralia.frame.core.sort.FileSorter;
import com.quaralia.resource.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileChooseActivity extends BaseActivity {

    /**
     * 根目录的路径,这个路径在返回时不能再继续后退
     */
    private String rootPath;
    /**
     * 遍历过程中已经被使用过的路径
     */
    ArrayList<String> pathStack;
    /**
     * 显示当前目录下文件的list
     */
    List<Map<String, Object>> fileList;
    /**
     * 主界面上的listview
     */
    private ListView fileListView;

    /**
     * FileItemClickListener calls notifyDataSetChanged on this after it replaces fileList. getView
     * reads fileList each time, so the list reference must change before the notify.
     */
    FileAdapter adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(com.quaralia.resource.R.layout.frm_filechooseview);
        // 设置默认的title
        getNbBar().setNBTitle("");
        // Holds each folder entered below the root, in order, with the one currently shown on top.
        // It is empty while the root is shown, which is how navigateBack knows to close the
        // screen.
        pathStack = new ArrayList<String>();
        // 获取根目录
        rootPath = Environment.getExternalStorageDirectory().getPath();

        // With no external storage path the list stays empty and only the status dialog appears,
        // so no rows are shown.
        if (!TextUtils.isEmpty(rootPath)) {
            fileList = listFiles(rootPath);

        } else {
            fileList = new ArrayList<Map<String, Object>>();
            StatusDialogHelper.show(this, "");
        }
        // 新建一个list adapter

        fileListView = (ListView) findViewById(R.id.fc_listview);
        // fileList is assigned in both branches above before the adapter is attached, because
        // getCount calls fileList.size() and would fail on null.
        adapter = new FileAdapter(this);
        fileListView.setAdapter(adapter);

        // The listener gets this activity so it can read and replace fileList, pathStack and
        // adapter directly.
        fileListView.setOnItemClickListener(new FileItemClickListener(this));

    }

    @Override
    public void initNB() {
        setupTitleBar();
    }

    /**
     * An empty or missing topbarImage extra gives a fixed background color; otherwise the name is
     * resolved to a drawable id through ThemeResources. topbarFilterColor, when given, is resolved
     * as a color resource name and used for the title text.
     */
    private void setupTitleBar() {
        // The bar's own back button is hidden, so in the list the way up is the "back" row at
        // position 0.
        getNbBar().nbBack.setVisibility(View.GONE);
        String topbarImage = getIntent().getStringExtra("topbarImage");
        if (TextUtils.isEmpty(topbarImage)) {
            getNbBar().root.setBackgroundColor(0xff1ca8ec);
        } else {
            getNbBar().setNBBackground(ThemeResources.getDrawableId(topbarImage));
        }
        String topbarFilterColor = getIntent().getStringExtra("topbarFilterColor");
        if (!TextUtils.isEmpty(topbarFilterColor)) {
            int color = getResources().getColor(ThemeResources.getColorId(topbarFilterColor));
            getNbBar().nbTitle.setTextColor(color);

        }
    }

    // 返回上一层的操作
    public void navigateBack() {
        // 如果是根目录，退出
        if (pathStack.size() == 0) {
            finish();
        } else {
            // The stack top is the folder now shown, so its parent is the entry below it, or the
            // root when only one entry exists. Example: stack [root/A, root/A/B] shows B; index
            // size-2 lists root/A, then B is popped, leaving [root/A].
            if (pathStack.size() == 1) {
                fileList = FileChooseActivity.this.listFiles(rootPath);
            } else {
                fileList = FileChooseActivity.this.listFiles(pathStack.get(pathStack.size() - 2));
            }

            // 更新path
            if (pathStack.size() > 0) {
                // Popping after relisting keeps the stack top equal to the folder whose contents
                // fileList now holds.
                pathStack.remove((pathStack.size()) - 1);
            }
            // 更新数据
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 将文件生成到list，是对一级文件夹的遍历
     */
    final List<Map<String, Object>> listFiles(final String path) {
        List<Map<String, Object>> fList = new ArrayList<Map<String, Object>>();
        // 用来实现list的添加
        Map<String, Object> map;
        // FileSorter sorts the entries once, and both passes below keep that order within their
        // own group.
        List<File> files = FileSorter.listSortedFiles(path);

        // 如果path为空,返回的文件路径是根目录的路径
        if (path.equals("")) {
            // An empty path yields one folder row that points at the root instead of a listing.
            map = new HashMap<String, Object>();
            map.put("type", "dir");
            map.put("path", this.rootPath);
            map.put("name", "");
            map.put("icon", R.drawable.img_fc_sdcard);
            fList.add(map);
        } else {
            // Every non-empty listing starts with a "back" row with an empty path. Its label is
            // the current folder's name, or empty at the root.
            map = new HashMap<String, Object>();
            map.put("type", "back");
            map.put("path", "");
            map.put("name", path.equals(this.rootPath) ? "" : new File(path).getName());
            // 上一级标志用不同的图片
            map.put("icon", R.drawable.img_fc_back);
            fList.add(map);
            // 添加目录
            for (File file : files) {
                // 如果是文件夹
                if (file.isDirectory()) {
                    // Two passes over the same sorted list put all folders before all plain
                    // entries.
                    map = new HashMap<String, Object>();
                    map.put("type", "dir");
                    map.put("path", file.getAbsolutePath());
                    map.put("name", file.getName());
                    map.put("icon", R.drawable.img_fc_dir);
                    fList.add(map);
                }
            }
            // 再添加文件
            for (File file : files) {
                // Every entry that is not a directory is listed as a selectable file.
                if (!file.isDirectory()) {
                    map = new HashMap<String, Object>();
                    map.put("type", "file");
                    map.put("path", file.getAbsolutePath());
                    map.put("name", file.getName());
                    map.put("icon", R.drawable.img_fc_file);
                    fList.add(map);
                }
            }
        }
        return fList;
    }

    /**
     * 以requestCode返回文件
     *
     * @param act               启动方
     * @param requestCode       请求码
     * @param topbarImage       标题栏背景资源名
     * @param topbarFilterColor 标题文字颜色资源名
     */
    public static void start(Activity act, int requestCode, String topbarImage, String topbarFilterColor) {
        // 显示当前目录的所有文件
        Intent intent = new Intent(act, FileChooseActivity.class);
        // setupTitleBar reads these extras back. The chosen path returns in onActivityResult under
        // the "path" extra with RESULT_OK.
        intent.putExtra("topbarImage", topbarImage);
        intent.putExtra("topbarFilterColor", topbarFilterColor);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the Activity overload, except the fragment starts the activity, so the result is
     * delivered to the fragment.
     */
    public static void start(Fragment fg, int requestCode, String topbarImage, String topbarFilterColor) {
        // 显示当前目录的所有文件
        Intent intent = new Intent(fg.getActivity(), FileChooseActivity.class);
        intent.putExtra("topbarImage", topbarImage);
        intent.putExtra("topbarFilterColor", topbarFilterColor);
        fg.startActivityForResult(intent, requestCode);
    }

    /**
     * 主界面listview的adapter
     */
    public class FileAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public FileAdapter(final Context context) {
            // 获取布局文件
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count follows whichever list fileList currently references, so replacing it
            // and notifying is enough to redraw.
            return fileList.size();
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder kept in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(com.quaralia.resource.R.layout.frm_listviewfile, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.fc_img);
                holder.title = (TextView) convertView.findViewById(R.id.fc_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // listFiles always stores "icon" as an int drawable id and "name" as a String; any
            // other type here would throw ClassCastException.
            holder.icon.setBackgroundResource((Integer) fileList.get(position).get("icon"));
            holder.title.setText((String) fileList.get(position).get("name"));
            return convertView;
        }

    }

    public final class ViewHolder {

        public ImageView icon;
        public TextView title;

    }

}
