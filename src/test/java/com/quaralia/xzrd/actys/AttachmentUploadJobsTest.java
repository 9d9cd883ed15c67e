/*
 * Robolectric tests of AttachmentUpload_Activity, the FileChooseActivity it opens, and UploadTask.
 * Before each test, TestApplication.server is reset and a LoginTask result is saved. The first
 * test drives the add dialog, the chooser's folder navigation, the attachment limit, row deletion
 * and the JSON returned on back press. The second test points MediaStore queries at an in-test
 * provider, then feeds camera and gallery results and checks the recompressed copies. The third
 * test uploads a file and reads it back from the server over HTTP.
 */
package com.quaralia.xzrd.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briralin.FileChooseActivity;
import com.quaralia.frame.R;
import com.quaralia.frame.application.TestApplication;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.mobileoa.action.LoginInfoSaver;
import com.quaralia.mobileoa.task.LoginTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.xzrd.model.Attachments;
import com.quaralia.xzrd.task.UploadTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 9: a page's attachment upload screen, the file chooser it opens, and UploadTask, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentUploadJobsTest {

    @Before
    public void login() {
        // The reset comes first so that nothing an earlier test stored on the server affects this
        // one. saveLoginInfo keeps the login result together with the same user name and password.
        TestApplication.server.reset();
        LoginTask login = new LoginTask();
        login.username = "zhangwei";
        login.password = "zw123456";
        LoginInfoSaver.saveLoginInfo(login.execute(), "zhangwei", "zw123456");
    }

    static File file(File dir, String name, String text) throws Exception {
        // Creates the folder if needed and writes the text as UTF-8. A file of the same name is
        // overwritten.
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    /** The rows the chooser shows. */
    static List<String> rows(FileChooseActivity chooser) {
        // Asks the adapter for each row's view, so every row counts whether or not the ListView
        // has a child view for it. A row without fc_title would throw.
        ListView lv = (ListView) chooser.findViewById(R.id.fc_listview);
        ListAdapter a = lv.getAdapter();
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) {
            l.add(((TextView) a.getView(i, null, lv).findViewById(R.id.fc_title)).getText().toString());
        }
        return l;
    }

    static void tapRow(FileChooseActivity chooser, String name) {
        ListView lv = (ListView) chooser.findViewById(R.id.fc_listview);
        // The first row with a matching title wins. Inside 资料 the up row is also titled 资料, so
        // tapping that name goes up. A name that is not shown gives -1.
        int i = rows(chooser).indexOf(name);
        lv.performItemClick(null, i, i);
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given text,
     * or null. Unlike Screens.texts, it also searches hidden views.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pageAddsAFileFromTheChooserRemovesLocalOnesAndGetsJsonBack() throws Exception {
        File sd = Environment.getExternalStorageDirectory();
        file(new File(sd, "资料"), "方案.txt", "方案内容");
        // The leading "a" sorts a说明.txt before 资料 by name. So the later check that 资料 comes first
        // shows that folders are listed ahead of files.
        file(sd, "a说明.txt", "说明");
        // resultData is a JSON string nested inside result, describing one already uploaded
        // attachment, att-1. The page shows it as its only row.
        String passed = new JSONObject().put("result", new JSONObject().put("resultData",
                "{\"size\":1,\"list\":[{\"AttachGuid\":\"att-1\",\"AttFileName\":\"已传.doc\"}]}")).toString();
        // The activity is named by its class name string. attch_opeate "add" makes the right bar
        // button read 增加, and limitNumber "2" caps the list at two attachments.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.quaralia.xzrd.actys.AttachmentUpload_Activity")
                .putExtra("attch_opeate", "add").putExtra("attach_key", passed).putExtra("limitNumber", "2");
        AttachmentUpload_Activity upload = Robolectric.buildActivity(AttachmentUpload_Activity.class, intent).setup().get();
        assertEquals("增加", upload.getNbBar().nbRightText.getText().toString());
        assertEquals(1, upload.lvAttach.getAdapter().getCount());

        // The right bar button opens a dialog with a 本地文件 option. The chooser intent is only
        // recorded, so the test builds the chooser activity itself from that intent.
        upload.getNbBar().nbRightText.performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本地文件").performClick();
        Intent started = shadowOf(upload).getNextStartedActivityForResult().intent;
        FileChooseActivity chooser = Robolectric.buildActivity(FileChooseActivity.class, started).setup().get();
        List<String> root = rows(chooser);
        assertEquals("", root.get(0)); // the up row
        assertTrue(root.toString(), root.indexOf("资料") < root.indexOf("a说明.txt")); // folders first
        // Enter 资料, go up, check the root rows are unchanged, enter again and pick 方案.txt.
        tapRow(chooser, "资料");
        assertEquals(Arrays.asList("资料", "方案.txt"), rows(chooser));
        tapRow(chooser, "资料"); // up
        assertEquals(root, rows(chooser));
        tapRow(chooser, "资料");
        tapRow(chooser, "方案.txt");
        assertTrue(chooser.isFinishing());
        // Picking a file finishes the chooser. receiveResult hands the chooser's result intent
        // back to upload as the answer to its request.
        shadowOf(upload).receiveResult(started, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // The picked file is appended after att-1, giving two entries with 方案.txt second.
        assertEquals(2, upload.attachmentsList.size());
        assertEquals("方案.txt", upload.attachmentsList.get(1).AttFileName);

        upload.getNbBar().nbRightText.performClick(); // limit of 2
        // Two attachments with limitNumber 2: a third add is refused with this toast.
        assertEquals("最多上传2个附件", ShadowToast.getTextOfLatestToast());

        for (int row : new int[]{0, 1}) { // swipe-delete: the uploaded one stays, the local one goes
            // The row's second child group holds the delete control as its first child, and it is
            // clicked directly. Row 0 is att-1 and stays, so row 1 still refers to 方案.txt when it
            // is clicked.
            ViewGroup item = (ViewGroup) upload.lvAttach.getAdapter().getView(row, null, upload.lvAttach);
            ((ViewGroup) item.getChildAt(1)).getChildAt(0).performClick();
        }
        // Only att-1 is left.
        assertEquals(1, upload.attachmentsList.size());
        // Delivers a path extra straight to onActivityResult under request code 2, which adds
        // a说明.txt without going through the chooser.
        upload.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("path", new File(sd, "a说明.txt").getPath()));

        // Back press sets the activity's result. Its resultData holds size and list, here att-1
        // followed by a说明.txt.
        upload.onBackPressed();
        JSONObject result = new JSONObject(shadowOf(upload).getResultIntent().getStringExtra("resultData"));
        assertEquals(2, result.getInt("size"));
        assertEquals("a说明.txt", result.getJSONArray("list").getJSONObject(1).getString("AttFileName"));
    }

    /** A 1500 px wide JPEG, as a camera or the gallery leaves it. */
    static String photo(File f) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // Only the width, 1500, is checked later; the 10 px height plays no part in the
        // assertions.
        Bitmap.createBitmap(1500, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f.getPath();
    }

    @Test
    public void photosFromCameraAndGalleryAreRecompressedToTheUploadFolder() throws Exception {
        // This file's path is what the provider below returns for the gallery pick.
        final String picked = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/相册.jpg"));
        ContentProvider media = new ContentProvider() { // the system's media store
            public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) { // the picked photo's row
                // addRow needs exactly as many values as there are columns, so this answers only
                // one-column queries. It returns the photo's path whatever the uri or selection.
                MatrixCursor row = new MatrixCursor(columns);
                row.addRow(new Object[]{picked});
                return row;
            }
            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // attachInfo binds the provider to the MediaStore authority, and registerProviderInternal
        // routes the test ContentResolver's MediaStore queries to it.
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        // With no attach_key and no limitNumber, the page starts with an empty list.
        AttachmentUpload_Activity upload = Robolectric.buildActivity(AttachmentUpload_Activity.class,
                new Intent().putExtra("attch_opeate", "add")).setup().get();
        upload.getNbBar().nbRightText.performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
        Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the app's FileProvider, external-files-path "files"
        // Drops the leading "/files/" from the uri path and writes a photo at that place under the
        // external files dir, which is where EXTRA_OUTPUT points.
        photo(new File(upload.getExternalFilesDir(null), shot.getPath().substring("/files/".length())));
        // The camera result carries no data intent, so the activity must find the picture through
        // the uri it passed out.
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);

        upload.getNbBar().nbRightText.performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
        Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The provider ignores the uri, so this id resolves to the DCIM photo through the query
        // above.
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

        assertEquals(2, upload.attachmentsList.size());
        for (Attachments a : upload.attachmentsList) {
            // Both pictures are copied into the "upload" folder under AppUtil's storage path
            // rather than used where they were found.
            assertEquals(new File(AppUtil.getStoragePath(), "upload"), new File(a.AttachPath).getParentFile());
            assertEquals(750, BitmapFactory.decodeFile(a.AttachPath).getWidth()); // shrunk by 2
        }
        upload.onBackPressed();
        assertEquals(2, new JSONObject(shadowOf(upload).getResultIntent().getStringExtra("resultData")).getInt("size"));
    }

    @Test
    public void uploadTaskSendsFilesToTheServerSetting() throws Exception {
        Attachments a = new Attachments();
        a.AttachPath = file(new File(RuntimeEnvironment.getApplication().getCacheDir(), "up"), "上报.txt", "上报内容").getPath();
        UploadTask task = new UploadTask();
        // One attachment, a UTF-8 text file in the cache dir, sent under attachGuid ag-1. execute
        // returns its result directly, and TRUE is expected.
        task.attachmentsList = Arrays.asList(a);
        task.attachGuid = "ag-1";
        assertEquals(Boolean.TRUE, task.execute());
        // The platform URL contains the server's host and port, so the upload targeted
        // TestApplication.server.
        assertTrue(MOABaseInfo.getPlatformURL().contains(TestApplication.server.hostPort()));
        // Reads the file back from the server's /files/ path, with the name percent-encoded as
        // UTF-8. Its content must equal what was written.
        InputStream in = new URL("http://" + TestApplication.server.hostPort() + "/files/" + java.net.URLEncoder.encode("上报.txt", "UTF-8")).openStream();
        assertEquals("上报内容", new String(in.readAllBytes(), "UTF-8"));
        in.close();
    }
}
