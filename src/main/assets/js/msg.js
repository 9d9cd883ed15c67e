// 消息提醒页(FrmMessageAlertsFragment 生成的页面)的脚本:点标题打开邮件(window.moa.itemClick),
// showPage(true) 进入不再提醒模式:点选提醒,点"不再提醒"把所选的 data-id 以";"连起来交给 window.moa.noReMind
var editing = false;

function showPage(flag) {
    editing = flag;
    $('#msg-list').toggleClass('editing', flag);
    $('#noremind-btn').toggleClass('hidden', !flag);
    if (!flag) {
        $('.edit-icon').removeClass('selected');
    }
}

$(document).on('click', '.message-title', function () {
    if (editing) {
        $(this).closest('.message-block').find('.edit-icon').toggleClass('selected');
    } else {
        window.moa.itemClick($(this).attr('data-mailid'));
    }
});

$(document).on('click', '.edit-icon', function () {
    $(this).toggleClass('selected');
});

$(document).on('click', '#noremind-btn', function (e) {
    e.preventDefault();
    var ids = [];
    $('.edit-icon.selected').each(function () {
        ids.push($(this).attr('data-id'));
    });
    if (ids.length > 0) {
        window.moa.noReMind(ids.join(';'));
    }
});
