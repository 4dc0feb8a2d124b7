/*
 * Tests three Mine-tab services: linking and following the WeChat account, feedback with uploaded
 * media, and shipping addresses. Each test logs in, opens the screen from the Mine tab or from a
 * purchase, drives it with taps and inherited helpers, and checks both the screen and what the
 * server holds. Server data is read through Api calls; where no reply exposes the data, stored
 * reads the server object's private backend through reflection. The WeChat test also feeds replies
 * straight into WXEntryActivity. The feedback test answers the media picker through its static
 * listener.
 */
package com.dortavo.zhongzhiedu

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Commodity
import com.dortavo.zhongzhiedu.ui.mine.AddAddressActivity
import com.dortavo.zhongzhiedu.ui.mine.AddressActivity
import com.dortavo.zhongzhiedu.ui.mine.ConfirmBookOrderActivity
import com.dortavo.zhongzhiedu.ui.mine.FeedbackActivity
import com.dortavo.zhongzhiedu.ui.mine.NoticeActivity
import com.dortavo.zhongzhiedu.ui.mine.SettingActivity
import com.dortavo.zhongzhiedu.weiget.EmptyView
import com.dortavo.zhongzhiedu.wxapi.WXEntryActivity
import com.google.gson.JsonObject
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.wuyr.activitymessenger.putExtras
import kotlinx.coroutines.runBlocking
import me.jingbin.library.ByRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer
import java.io.File
import java.net.URL

/** Jobs 54–56 of the Mine tab: WeChat link and public account, feedback, shipping addresses. */
@RunWith(RobolectricTestRunner::class)
class MineServicesTest : MineScreensTest() {

    /** Rows the server stand-in keeps in [table] (for data no reply of the server shows). */
    @Suppress("UNCHECKED_CAST")
    private fun stored(table: String): List<JsonObject> {
        // The backend field is private, so it is made accessible before it is read from server.
        val backend = StubServer::class.java.getDeclaredField("backend").apply { isAccessible = true }.get(server)
        // The method named t is called with the table name, and its result is cast without a
        // check, which is why the warning is suppressed.
        return backend.javaClass.getDeclaredMethod("t", String::class.java).apply { isAccessible = true }.invoke(backend, table) as List<JsonObject>
    }

    @Test
    fun wechatRowUnlinksAfterConfirmAndLinksThroughWechatsSignInReplyAndFollowCopiesTheAccountName() {
        // openId and unionId are saved directly, so the first row starts out linked.
        login()
        // what the sign-in callback would have saved for a linked user
        runBlocking { Api.requestSavePersonalInfo(openId = "wx-open", unionId = "wx-union") }
        val started = fromMine(R.id.row_notice)
        assertEquals(NoticeActivity::class.java.name, started?.component?.className)
        val screen = Robolectric.buildActivity(NoticeActivity::class.java, started).setup()
        val notice = screen.get()
        val rv = notice.v<ByRecyclerView>(R.id.byRecyclerView)
        // Row 0 is the account link and row 1 is the public-account follow.
        waitUntil { rv.texts(R.id.textView149) == listOf("已关联", "关联") }

        // The follow row copies the account name to the clipboard before asking for confirmation.
        rv.row(1).findViewById<View>(R.id.textView149).performClick()
        val clip = notice.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("示例学堂", clip.primaryClip!!.getItemAt(0).text.toString())
        confirm()
        assertEquals("weixin://", nextStarted(notice)?.dataString)

        // Unlinking asks for confirmation and then resets both ids on the server to "0".
        rv.row(0).findViewById<View>(R.id.textView149).performClick()
        confirm()
        waitUntil { toast() == "已解除绑定" }
        assertEquals(listOf("0", "0"), runBlocking { Api.requestUserInfo() }.let { listOf(it.openId, it.unionId) })
        assertEquals("关联", rv.texts(R.id.textView149)[0])

        // The log is cleared so the check below sees only this sign-in attempt.
        ShadowLog.clear()
        rv.row(0).findViewById<View>(R.id.textView149).performClick()
        // the SDK sends the sign-in request to WeChat's entry screen and reports it cannot reach WeChat
        val sent = nextStarted(notice)!!
        // The request is addressed to the com.tencent.mm package with the userinfo scope and a
        // message naming the app id.
        assertEquals("com.tencent.mm", sent.component?.packageName)
        assertEquals("snsapi_userinfo", sent.getStringExtra("_wxapi_sendauth_req_scope"))
        assertEquals("weixin://sendreq?appid=" + App.WX_APP_ID, sent.getStringExtra("_mmessage_content"))
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("getTokenFromWX") && "token is null" in it.msg })

        // WeChat hands its reply to the app's WXEntryActivity: a cancelled one saves nothing, a granted one links
        fun reply(errCode: Int) = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
            .apply { onResp(SendAuth.Resp().apply { this.errCode = errCode; code = "wx-code-7" }) }
        assertTrue(reply(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing)
        // The cancelled reply finishes the activity and leaves openId at "0".
        assertEquals("0", user().openId)
        val entry = reply(BaseResp.ErrCode.ERR_OK)
        waitUntil { toast() == "关联成功" }
        assertTrue(entry.isFinishing)
        // The granted reply stores ids that differ from both "0" and the earlier values, so they
        // come from the code exchange.
        assertTrue(user().let { it.openId !in listOf("0", "wx-open") && it.unionId !in listOf("0", "wx-union") })
        // Resuming the screen reloads it, and the row shows as linked again.
        screen.pause().resume()
        waitUntil { rv.texts(R.id.textView149) == listOf("已关联", "关联") }
    }

    @Test
    fun feedbackUploadsEachPickAndSendsTheTextAndPathsPastTenCharacters() {
        login()
        val fb = open(FeedbackActivity::class.java, fromMine(R.id.row_feedback))
        // Storage and camera are granted, so the picker can open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val rv = fb.v<View>(R.id.multipImageView).findViewById<ByRecyclerView>(R.id.byRecyclerView)
        // Each file holds its index and a 7, so the bytes tell the uploads apart.
        val files = listOf("a.jpg", "b.jpg", "c.mp4").mapIndexed { i, n -> File(fb.cacheDir, n).apply { writeBytes(byteArrayOf(i.toByte(), 7)) } }
        fun pick(vararg media: LocalMedia): PictureSelectionConfig {
            later()
            // The last row is the add cell, so its icon opens the picker.
            rv.row(rv.items().size - 1).findViewById<View>(R.id.iv_icon).performClick()
            idle()
            assertEquals(PictureSelectorWeChatStyleActivity::class.java.name, nextStarted(fb)?.component?.className)
            // The picker's result is fed to its static listener as the picker would send it, and
            // the config is returned so its limits can be checked.
            return PictureSelectionConfig.getInstance().also { PictureSelectionConfig.listener.onResult(media.toMutableList()) }
        }
        fun image(f: File) = LocalMedia().apply { compressPath = f.path; mimeType = PictureMimeType.ofJPEG() }
        // Each stored URL is fetched and its bytes compared with the source file.
        fun uploaded() = fb.fileList.orEmpty().map { URL(it).readBytes().toList() }

        // The limit shrinks by one with each pick: 9 free slots, then 8 after the first image.
        assertEquals(9, pick(image(files[0])).maxSelectNum)
        assertEquals(8, pick(image(files[1])).maxSelectNum)
        // The uploads list the newest first, so the two files appear in reverse order.
        waitUntil { uploaded() == files.take(2).reversed().map { it.readBytes().toList() } }

        val input = fb.v<EditText>(R.id.et_input)
        input.setText("太卡了")
        // Three characters are too few, so the confirm button stays unclickable; the
        // twelve-character text below makes it clickable.
        assertFalse(fb.v<View>(R.id.tv_confirm).isClickable)
        input.setText("课程视频偶尔卡顿希望优化")
        assertTrue(fb.v<View>(R.id.tv_confirm).isClickable)
        fb.v<View>(R.id.tv_confirm).performClick()
        waitUntil { toast() == "反馈成功" }
        val sent = stored("feedback").last()
        assertEquals("课程视频偶尔卡顿希望优化", sent["describe"].asString)
        // The stored feedback carries the text and the uploaded paths joined by commas, in the
        // screen's order.
        assertEquals(fb.fileList!!.joinToString(","), sent["filePaths"].asString)

        // with the images removed, one video may be picked instead (here with an image), and no more after it
        repeat(2) { rv.row(0).findViewById<View>(R.id.iv_del).performClick() }
        val video = LocalMedia().apply { realPath = files[2].path; mimeType = PictureMimeType.ofMP4(); duration = 3000 }
        // With no media left, the picker opens in the mode that allows both images and video.
        assertEquals(PictureMimeType.ofAll(), pick(video, image(files[0])).chooseMode)
        // Only the video's bytes are uploaded, although an image was passed along with it.
        waitUntil { uploaded() == listOf(files[2].readBytes().toList()) }
        idle()
        // Row 2 is the add cell; after a video, tapping it shows a toast and opens no picker.
        rv.row(2).findViewById<View>(R.id.iv_icon).performClick()
        idle()
        assertEquals("最多只能选择一个视频", toast())
        assertNull(nextStarted(fb))
        // with the video deleted, more images may be picked
        rv.row(0).findViewById<View>(R.id.iv_del).performClick()
        // pick asserts that the picker opens again once the video is gone.
        pick(image(files[1]))
    }

    @Test
    fun addressIsAddedWithEveryFieldRequiredThenEditedAndTheListReloads() {
        login()
        val settings = open(SettingActivity::class.java, fromMine(R.id.row_setting))
        settings.v<View>(R.id.item_address).performClick()
        val list = open(AddressActivity::class.java, nextStarted(settings))
        val rv = list.v<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { rv.emptyView is EmptyView }

        list.v<View>(R.id.tv_add).performClick()
        val add = open(AddAddressActivity::class.java, nextStarted(list))
        fun save(): String? {
            later()
            add.v<View>(R.id.tv_save).performClick()
            return toast()
        }
        val asks = listOf("请输入收货人姓名", "请输入收货人手机号", "请输入所在地区", "请输入收货人详细地址")
        // Each step first saves and checks the message for the first empty field, then fills that
        // field; the region is filled through the city picker and confirm().
        listOf(R.id.et_name to "张三", R.id.et_phone to "13800001111", R.id.tv_address to null, R.id.et_address to "体育西路1号").forEachIndexed { i, (id, value) ->
            assertEquals(asks[i], save())
            if (value != null) add.v<EditText>(id).setText(value) else add.v<View>(id).performClick().also { confirm() } // the city picker
        }
        // Confirming the picker without changes gives this region.
        assertEquals("广东省广州市天河区", add.v<TextView>(R.id.tv_address).text.toString())
        save()
        waitUntil { toast() == "添加成功" }
        waitUntil { rv.items().size == 1 }
        // A row shows the name and phone joined by a space, and the region and street joined by a
        // space.
        assertEquals("张三 13800001111", rv.texts(R.id.textView20)[0])
        assertEquals("广东省广州市天河区 体育西路1号", rv.texts(R.id.textView22)[0])

        rv.row(0).findViewById<View>(R.id.textView26).performClick()
        // The edit screen opens prefilled with the row's values.
        val edit = open(AddAddressActivity::class.java, nextStarted(list))
        assertEquals("张三", edit.v<EditText>(R.id.et_name).text.toString())
        edit.v<EditText>(R.id.et_name).setText("李四")
        later()
        edit.v<View>(R.id.tv_save).performClick()
        waitUntil { rv.texts(R.id.textView20) == listOf("李四 13800001111") }
        // The server holds the new name on the only address.
        assertEquals("李四", runBlocking { Api.requestAddress(1) }.list.single().receiveName)
    }

    @Test
    fun addressCheckBoxSetsTheDefaultLongPressDeletesAndTheBookOrderGetsTheTappedOne() {
        login()
        runBlocking {
            // Two calls with id -1 leave two addresses, as the wait for two rows below shows.
            Api.requestAddressUpdate(-1, "路1号", "广东省广州市天河区", "甲", "13800000001")
            Api.requestAddressUpdate(-1, "路2号", "浙江省杭州市西湖区", "乙", "13800000002")
        }
        val book = Commodity(coinPrice = 50, id = 1, name = "初级会计实务习题集")
        val order = open(ConfirmBookOrderActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ConfirmBookOrderActivity::class.java).putExtras("type" to book))
        order.v<View>(R.id.ll_address).performClick()
        // The address list is opened for a result, so the request is read as a for-result intent.
        val request = shadowOf(order).nextStartedActivityForResult.intent
        val list = open(AddressActivity::class.java, request)
        val rv = list.v<ByRecyclerView>(R.id.byRecyclerView)
        waitUntil { rv.items().size == 2 }
        // The later address is listed first.
        assertEquals(listOf("乙 13800000002", "甲 13800000001"), rv.texts(R.id.textView20))

        // Checking row 1 makes 甲 the default, moves it to the top and sets boolDefault to 1 on the
        // server.
        rv.row(1).findViewById<View>(R.id.checkBox).performClick()
        waitUntil { toast() == "默认地址设置成功" }
        waitUntil { rv.texts(R.id.textView20)[0] == "甲 13800000001" }
        assertEquals(1, runBlocking { Api.requestAddress(1) }.list.first { it.receiveName == "甲" }.boolDefault)

        // Row 1 is now 乙; a long press asks for confirmation, and confirming deletes it.
        rv.row(1).performLongClick()
        confirm()
        waitUntil { toast() == "删除成功" }
        waitUntil { rv.items().size == 1 }
        assertEquals(listOf("甲"), runBlocking { Api.requestAddress(1) }.list.map { it.receiveName })

        // Tapping a row finishes the list with that address as its result.
        rv.row(0).performClick()
        assertTrue(list.isFinishing)
        // Robolectric does not deliver the result by itself, so it is passed back to the order
        // screen here.
        shadowOf(order).receiveResult(request, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        assertEquals("甲 13800000001", order.v<TextView>(R.id.tv_name).text.toString())
        assertEquals("广东省广州市天河区 路1号", order.v<TextView>(R.id.tv_address).text.toString())
    }
}
