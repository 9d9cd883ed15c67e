/*
 * Stores chat messages, recent-conversation entries, groups and group members in a local SQLite
 * database and reads them back as models. Message queries are built from chatWhere plus chatArgs.
 * A one-to-one chat ("0") matches messages in both directions, while the other types match on the
 * receiver id. Results are ordered by send time and then by row id, which breaks ties between
 * messages sharing a timestamp. Saving a message also records its partner in im_friends, which
 * loadLastMessages uses to build the recent list. User names are read from a table in the separate
 * app database.
 */
package com.quaralia.mobileim.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaralia.frame.core.data.AppDbHelper;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileim.model.IMGroupMemberModel;
import com.quaralia.mobileim.model.IMRoomInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 即时通讯本地数据(im_imessage/im_friends/im_groups/im_groupmembers)
 * 单聊会话以对方id区分(收发两个方向),群聊/讨论组以群id区分
 */
public class ChatDataStore {

    /**
     * Adding the row id as a second key gives a total order, so paging by (SendTime, Id) neither
     * skips nor repeats messages that share a time.
     */
    private static final String ORDER_ASC = "SendTime asc,Id asc";
    private static final String ORDER_DESC = "SendTime desc,Id desc";

    /**
     * Each call fetches the database from the helper singleton, and this class keeps no handle of
     * its own.
     */
    static SQLiteDatabase db() {
        return IMDatabaseHelper.getInstance().getWritableDatabase();
    }

    /**
     * The placeholder order must match chatArgs: type, then chat id, then for "0" the chat id
     * again.
     */
    static String chatWhere(String type) {
        return "0".equals(type) ? "ChatType=? and (Sender_UserId=? or Receiver_UserId=?)" : "ChatType=? and Receiver_UserId=?";
    }

    /**
     * Extra values go after the chat placeholders, so callers append their own clause to chatWhere
     * and pass its values here. For example, chatArgs("u1","0","t") gives ["0","u1","u1","t"], and
     * chatArgs("g1","1","t") gives ["1","g1","t"].
     */
    static String[] chatArgs(String chatId, String type, String... more) {
        List<String> args = new ArrayList<String>();
        args.add(type);
        args.add(chatId);
        if ("0".equals(type)) {
            args.add(chatId);
        }
        Collections.addAll(args, more);
        return args.toArray(new String[args.size()]);
    }

    /**
     * Maps each row to a new model by column name, and returns an empty list when nothing matches.
     * The limit goes to SQLite as written: "20" means a count, "40,20" means offset then count,
     * and null means no limit.
     */
    static List<IMChatMsgModel> query(String where, String[] args, String order, String limit) {
        List<IMChatMsgModel> list = new ArrayList<IMChatMsgModel>();
        Cursor c = db().query("im_imessage", null, where, args, null, null, order, limit);
        while (c.moveToNext()) {
            IMChatMsgModel m = new IMChatMsgModel();
            m.rowid = c.getInt(c.getColumnIndex("Id"));
            m.msgid = c.getString(c.getColumnIndex("MsgId"));
            m.sender_userid = c.getString(c.getColumnIndex("Sender_UserId"));
            m.sendtime = c.getString(c.getColumnIndex("SendTime"));
            m.receiver_userid = c.getString(c.getColumnIndex("Receiver_UserId"));
            m.content = c.getString(c.getColumnIndex("Content"));
            m.duration = c.getString(c.getColumnIndex("Duration"));
            m.msgtype = c.getString(c.getColumnIndex("MsgType"));
            m.issend = c.getString(c.getColumnIndex("IsSend"));
            m.isshow = c.getString(c.getColumnIndex("IsShow"));
            m.filesize = c.getString(c.getColumnIndex("FileSize"));
            m.filestate = c.getString(c.getColumnIndex("FileState"));
            m.chattype = c.getString(c.getColumnIndex("ChatType"));
            list.add(m);
        }
        c.close();
        return list;
    }

    static int count(String table, String where, String[] args) {
        // A null where counts the whole table, and args must match the placeholders in where.
        Cursor c = db().rawQuery("select count(*) from " + table + (where == null ? "" : " where " + where), args);
        int n = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return n;
    }

    static String partnerOf(IMChatMsgModel m, String mySeqId) {
        // For one-to-one messages the partner is whoever is not me: the sender if someone else
        // sent it, otherwise the receiver. Group messages use the receiver id. sender_userid must
        // not be null here.
        return "0".equals(m.chattype) && !m.sender_userid.equals(mySeqId) ? m.sender_userid : m.receiver_userid;
    }

    // ---------------- 消息 ----------------

    /**
     * 保存一条消息(设置rowid),并把会话对象加入最近联系人
     */
    public static void saveMessage(IMChatMsgModel m, String mySeqId) {
        ContentValues v = new ContentValues();
        v.put("MsgId", m.msgid);
        v.put("Sender_UserId", m.sender_userid);
        v.put("SendTime", m.sendtime);
        v.put("Receiver_UserId", m.receiver_userid);
        v.put("Content", m.content);
        v.put("Duration", m.duration);
        v.put("MsgType", m.msgtype);
        v.put("IsSend", m.issend);
        v.put("IsShow", m.isshow);
        v.put("FileSize", m.filesize);
        v.put("FileState", m.filestate);
        v.put("ChatType", m.chattype);
        // SQLiteDatabase.insert returns -1 on failure, and that value is what ends up in rowid.
        m.rowid = (int) db().insert("im_imessage", null, v);
        String partner = partnerOf(m, mySeqId);
        // The partner is added to the recent list once per (id, type) pair, so repeated messages
        // do not create duplicate conversations.
        if (count("im_friends", "UserId=? and UserType=?", new String[]{partner, m.chattype}) == 0) {
            ContentValues f = new ContentValues();
            f.put("UserId", partner);
            f.put("UserType", m.chattype);
            db().insert("im_friends", null, f);
        }
    }

    /**
     * 保存离线消息,已有的消息id不重复保存,返回保存条数
     */
    public static synchronized int saveMessages(List<IMChatMsgModel> msgs, String userId) {
        // Deduplicates on (MsgId, ChatType), including within one batch, because each message is
        // written before the next one is checked. Being synchronized stops two concurrent calls of
        // this method from both seeing a zero count for the same id.
        int n = 0;
        for (IMChatMsgModel m : msgs) {
            if (count("im_imessage", "MsgId=? and ChatType=?", new String[]{m.msgid, m.chattype}) == 0) {
                saveMessage(m, userId);
                n++;
            }
        }
        return n;
    }

    /**
     * 最新的pageSize条,按时间正序
     */
    public static List<IMChatMsgModel> loadMessages(String chatId, String type, int pageSize) {
        // Takes the newest pageSize rows in descending order, then reverses them so the list reads
        // oldest first. With 50 messages and pageSize 20, it returns messages 31 to 50 in time
        // order.
        List<IMChatMsgModel> list = query(chatWhere(type), chatArgs(chatId, type), ORDER_DESC, "" + pageSize);
        Collections.reverse(list);
        return list;
    }

    /**
     * 排在(sendtime, rowid)那条之后的消息(追加到列表末尾)
     */
    public static List<IMChatMsgModel> loadMessagesAfter(String chatId, String type, String sendtime, int rowid) {
        // Keeps rows strictly after the anchor in (SendTime, Id) order, so a message with the same
        // time but a higher row id counts as later.
        return query(chatWhere(type) + " and (SendTime>? or (SendTime=? and Id>?))",
                chatArgs(chatId, type, sendtime, sendtime, "" + rowid), ORDER_ASC, null);
    }

    /**
     * 历史记录:oldest之前的一页
     */
    public static Object loadMessagesBefore(IMChatMsgModel oldest, String chatId, int pageSize) {
        // Mirrors loadMessagesAfter: takes the newest pageSize rows strictly before the oldest
        // loaded message and reverses them into time order. The anchor's own chattype chooses the
        // where clause.
        List<IMChatMsgModel> list = query(chatWhere(oldest.chattype) + " and (SendTime<? or (SendTime=? and Id<?))",
                chatArgs(chatId, oldest.chattype, oldest.sendtime, oldest.sendtime, "" + oldest.rowid), ORDER_DESC, "" + pageSize);
        Collections.reverse(list);
        return list;
    }

    /**
     * 按关键字查找聊天记录
     */
    public static Object searchMessages(String targetId, String keyword, String chatType) {
        // The keyword is wrapped in % for a substring LIKE, so any '%' or '_' inside it acts as a
        // wildcard. An empty keyword matches every message in the chat with non-null content.
        return query(chatWhere(chatType) + " and Content like ?", chatArgs(targetId, chatType, "%" + keyword + "%"), ORDER_ASC, null);
    }

    /**
     * 最近会话:每个会话对象的最后一条消息
     */
    public static List<IMChatMsgModel> loadLastMessages() {
        List<IMChatMsgModel> list = new ArrayList<IMChatMsgModel>();
        // Each im_friends row costs one extra query. The result follows the cursor's order and
        // skips conversations with no stored messages, for example after clearChatRecords.
        Cursor c = db().query("im_friends", new String[]{"UserId", "UserType"}, null, null, null, null, null);
        while (c.moveToNext()) {
            List<IMChatMsgModel> last = loadMessages(c.getString(0), c.getString(1), 1);
            if (!last.isEmpty()) {
                list.add(last.get(0));
            }
        }
        c.close();
        return list;
    }

    public static int countMessages(String chatId, String type) {
        return count("im_imessage", chatWhere(type), chatArgs(chatId, type));
    }

    /**
     * 第pageNum页(第1页最早)
     */
    public static List<IMChatMsgModel> queryMessagesByPage(String chatId, int perPage, int pageNum, String type) {
        if (pageNum < 1) {
            return new ArrayList<IMChatMsgModel>();
        }
        // Uses LIMIT offset,count: pageNum 3 with perPage 20 gives "40,20", which is the 41st to
        // 60th messages counted from the oldest.
        return query(chatWhere(type), chatArgs(chatId, type), ORDER_ASC, ((pageNum - 1) * perPage) + "," + perPage);
    }

    /**
     * msgId之前(direction 0)或之后(direction 1)的count条
     */
    public static List<IMChatMsgModel> queryMessages(String chatId, int count, String msgId, int direction, String type) {
        // The anchor is looked up by message id and type only, not by chat; if none is found, the
        // result is an empty list.
        List<IMChatMsgModel> anchor = query("MsgId=? and ChatType=?", new String[]{msgId, type}, null, "1");
        if (anchor.isEmpty()) {
            return new ArrayList<IMChatMsgModel>();
        }
        String time = anchor.get(0).sendtime;
        String id = "" + anchor.get(0).rowid;
        // Any direction other than 0 is treated as "after".
        if (direction == 0) {
            List<IMChatMsgModel> list = query(chatWhere(type) + " and (SendTime<? or (SendTime=? and Id<?))",
                    chatArgs(chatId, type, time, time, id), ORDER_DESC, "" + count);
            Collections.reverse(list);
            return list;
        }
        return query(chatWhere(type) + " and (SendTime>? or (SendTime=? and Id>?))",
                chatArgs(chatId, type, time, time, id), ORDER_ASC, "" + count);
    }

    /**
     * 该时间的消息在会话中的位置(从0开始,按时间正序)
     */
    public static int findMessageIndex(String chatId, String sendtime, String type) {
        // Only strictly earlier times are counted, so messages sharing a time all get the index of
        // the first of them.
        return count("im_imessage", chatWhere(type) + " and SendTime<?", chatArgs(chatId, type, sendtime));
    }

    public static void deleteMessage(int rowId) {
        db().delete("im_imessage", "Id=?", new String[]{"" + rowId});
    }

    public static void clearChatRecords(String chatId, String type) {
        db().delete("im_imessage", chatWhere(type), chatArgs(chatId, type));
    }

    public static void clearAllChats() {
        db().delete("im_imessage", null, null);
        db().delete("im_friends", null, null);
    }

    /**
     * 从最近会话中移除(聊天记录保留),userId为null时移除全部
     */
    public static int removeConversation(String userId, String chattype) {
        if (userId == null) {
            // Returns the number of rows deleted.
            return db().delete("im_friends", null, null);
        }
        return db().delete("im_friends", "UserId=? and UserType=?", new String[]{userId, chattype});
    }

    public static void markRead(String chattype, String userId) {
        ContentValues v = new ContentValues();
        v.put("IsShow", "1");
        db().update("im_imessage", v, chatWhere(chattype), chatArgs(userId, chattype));
    }

    public static void markAllRead() {
        ContentValues v = new ContentValues();
        v.put("IsShow", "1");
        db().update("im_imessage", v, null, null);
    }

    public static int getUnreadCount() {
        // Unread means IsShow "0" across all chats, whoever the sender is.
        return count("im_imessage", "IsShow=?", new String[]{"0"});
    }

    /**
     * 会话未读数
     */
    public static int getUnreadCount(String chatId, String type) {
        return count("im_imessage", chatWhere(type) + " and IsShow=?", chatArgs(chatId, type, "0"));
    }

    /**
     * 收到的未读消息
     */
    public static List<IMChatMsgModel> getUnreadMessages() {
        return query("IsShow=?", new String[]{"0"}, ORDER_ASC, null);
    }

    /**
     * 自己发送失败(未发出)的消息
     */
    public static List<IMChatMsgModel> getUnsentMessages(String mySeqId) {
        return query("IsSend=? and Sender_UserId=?", new String[]{"0", mySeqId}, ORDER_ASC, null);
    }

    public static IMChatMsgModel getMessage(String msgId) {
        // The MsgId lookup ignores the chat type; if several rows share the id, whichever row
        // SQLite returns first is used.
        List<IMChatMsgModel> list = query("MsgId=?", new String[]{msgId}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static void updateSendState(String issend, String msgId) {
        ContentValues v = new ContentValues();
        v.put("IsSend", issend);
        db().update("im_imessage", v, "MsgId=?", new String[]{msgId});
    }

    public static void updateFileStateById(String rowId, String state) {
        ContentValues v = new ContentValues();
        v.put("FileState", state);
        db().update("im_imessage", v, "Id=?", new String[]{rowId});
    }

    public static void updateFileStateByMsgId(String msgId, String state) {
        ContentValues v = new ContentValues();
        v.put("FileState", state);
        db().update("im_imessage", v, "MsgId=?", new String[]{msgId});
    }

    public static String getFileState(int rowId) {
        // Returns "" when no row has this id.
        List<IMChatMsgModel> list = query("Id=?", new String[]{"" + rowId}, null, null);
        return list.isEmpty() ? "" : list.get(0).filestate;
    }

    // ---------------- 用户 ----------------

    static String userColumn(String column, String sequenceId) {
        // Reads from the app database's user table, not the IM database; a missing row and a null
        // value both give "".
        Cursor c = AppDbHelper.getInstance().getWritableDatabase().query("MOA_User", new String[]{column},
                "SequenceId=?", new String[]{sequenceId}, null, null, null, "1");
        String value = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        return value == null ? "" : value;
    }

    /**
     * 会话显示名:单聊为用户名,群聊/讨论组为群名,找不到时为id
     */
    public static String getDisplayName(String id, String chattype) {
        String name = "0".equals(chattype) ? userColumn("DisplayName", id) : getGroupName(id, chattype);
        // Falls back to the id, so a non-empty id never yields an empty name.
        return TextUtils.isEmpty(name) ? id : name;
    }

    public static String toUserGuid(String sequenceId) {
        return userColumn("UserGuid", sequenceId);
    }

    // ---------------- 群组 ----------------

    public static void clearGroups(String type) {
        db().delete("im_groups", "Type=?", new String[]{type});
    }

    static void saveGroup(String id, String name, String type, IMGroupInfoModel g, IMRoomInfoModel r) {
        // Deleting and then inserting acts as an upsert keyed on (GroupId, Type), and the row gets
        // a new Id each time. Exactly one of g and r must be non-null, and that one supplies every
        // field.
        db().delete("im_groups", "GroupId=? and Type=?", new String[]{id, type});
        ContentValues v = new ContentValues();
        v.put("GroupId", id);
        v.put("GroupName", name);
        v.put("Introduction", g != null ? g.introduction : r.introduction);
        v.put("Notice", g != null ? g.notice : r.notice);
        v.put("JoinSetting", g != null ? g.joinsetting : r.joinsetting);
        v.put("CreatorId", g != null ? g.creatorid : r.creatorid);
        v.put("OwnerId", g != null ? g.ownerid : r.ownerid);
        v.put("OwneruserType", g != null ? g.ownerusertype : r.ownerusertype);
        v.put("Namepy", g != null ? g.namepy : r.namepy);
        v.put("Type", type);
        v.put("CreateTime", g != null ? g.createtime : r.createtime);
        db().insert("im_groups", null, v);
    }

    public static void saveGroups(ArrayList<IMGroupInfoModel> groups) {
        for (IMGroupInfoModel g : groups) {
            // Type "1" marks groups and "2" marks rooms, matching the types that queryGroups
            // reads.
            saveGroup(g.groupid, g.groupname, "1", g, null);
        }
    }

    public static void saveRooms(ArrayList<IMRoomInfoModel> rooms) {
        for (IMRoomInfoModel r : rooms) {
            saveGroup(r.roomid, r.roomname, "2", null, r);
        }
    }

    /**
     * type "1" 群组, "2" 讨论组
     */
    public static List<IMGroupInfoModel> queryGroups(String type) {
        List<IMGroupInfoModel> list = new ArrayList<IMGroupInfoModel>();
        // Results are sorted by Namepy, then by Id.
        Cursor c = db().query("im_groups", null, "Type=?", new String[]{type}, null, null, "Namepy asc,Id asc");
        while (c.moveToNext()) {
            IMGroupInfoModel g = new IMGroupInfoModel();
            g.groupid = c.getString(c.getColumnIndex("GroupId"));
            g.groupname = c.getString(c.getColumnIndex("GroupName"));
            g.introduction = c.getString(c.getColumnIndex("Introduction"));
            g.notice = c.getString(c.getColumnIndex("Notice"));
            g.joinsetting = c.getString(c.getColumnIndex("JoinSetting"));
            g.creatorid = c.getString(c.getColumnIndex("CreatorId"));
            g.ownerid = c.getString(c.getColumnIndex("OwnerId"));
            g.ownerusertype = c.getString(c.getColumnIndex("OwneruserType"));
            g.namepy = c.getString(c.getColumnIndex("Namepy"));
            g.type = c.getString(c.getColumnIndex("Type"));
            g.createtime = c.getString(c.getColumnIndex("CreateTime"));
            list.add(g);
        }
        c.close();
        return list;
    }

    public static boolean isGroupValid(String groupId, String type) {
        return count("im_groups", "GroupId=? and Type=?", new String[]{groupId, type}) > 0;
    }

    public static String getGroupName(String groupId, String type) {
        Cursor c = db().query("im_groups", new String[]{"GroupName"}, "GroupId=? and Type=?", new String[]{groupId, type}, null, null, null, "1");
        String name = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        return name == null ? "" : name;
    }

    /**
     * 群组解散或被移出:本地群组失效
     */
    public static void updateGroupState(String groupId, String type) {
        // Removes the group row and its member rows, while its messages stay.
        db().delete("im_groups", "GroupId=? and Type=?", new String[]{groupId, type});
        db().delete("im_groupmembers", "GroupId=? and Type=?", new String[]{groupId, type});
    }

    // ---------------- 成员 ----------------

    public static void saveMembers(ArrayList<IMGroupMemberModel> members, String id, String type) {
        // Replaces the group's whole member list; an empty list just clears it.
        db().delete("im_groupmembers", "GroupId=? and Type=?", new String[]{id, type});
        for (IMGroupMemberModel m : members) {
            ContentValues v = new ContentValues();
            v.put("MemberId", m.memberid);
            v.put("GroupId", id);
            v.put("IsManager", m.ismanager);
            v.put("LastRecvMsgId", m.lastrecvmsgid);
            v.put("MsgHintSetting", m.msghintsetting);
            v.put("JoinTime", m.jointime);
            v.put("ModifyCardByMng", m.modifycardbymng);
            v.put("Card_Nname", m.name);
            v.put("Type", type);
            db().insert("im_groupmembers", null, v);
        }
    }

    public static List<IMGroupMemberModel> getMembers(String groupId, String type) {
        List<IMGroupMemberModel> list = new ArrayList<IMGroupMemberModel>();
        Cursor c = db().query("im_groupmembers", null, "GroupId=? and Type=?", new String[]{groupId, type}, null, null, "Id asc");
        while (c.moveToNext()) {
            IMGroupMemberModel m = new IMGroupMemberModel();
            m.memberid = c.getString(c.getColumnIndex("MemberId"));
            m.ismanager = c.getString(c.getColumnIndex("IsManager"));
            m.lastrecvmsgid = c.getString(c.getColumnIndex("LastRecvMsgId"));
            m.msghintsetting = c.getString(c.getColumnIndex("MsgHintSetting"));
            m.jointime = c.getString(c.getColumnIndex("JoinTime"));
            m.modifycardbymng = c.getString(c.getColumnIndex("ModifyCardByMng"));
            m.name = c.getString(c.getColumnIndex("Card_Nname"));
            // An empty card name falls back to the member's user display name, and from there to
            // the member id.
            if (TextUtils.isEmpty(m.name)) {
                m.name = getDisplayName(m.memberid, "0");
            }
            list.add(m);
        }
        c.close();
        return list;
    }
}
