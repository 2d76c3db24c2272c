package tv.fun.math.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import tv.fun.appupgrade.common.UpgradeInfo;
import tv.fun.appupgrade.utils.Utils;
import tv.fun.math.StubBackend;
import tv.fun.math.TestUtil;
import tv.fun.math.http.bean.LastWeekRankBean;
import tv.fun.math.http.bean.ManualTestBankBean;
import tv.fun.math.http.bean.RankBestResultBean;
import tv.fun.math.http.bean.RankingListBean;
import tv.fun.math.http.bean.RankingListEntranceBean;
import tv.fun.math.http.bean.RankingListRuleBean;
import tv.fun.math.http.bean.StudyRecordBean;
import tv.fun.math.http.bean.TestBankBean;
import tv.fun.math.http.bean.TestResultBean;
import tv.fun.math.http.bean.TopicDetailBean;
import tv.fun.math.http.bean.TopicListBean;
import tv.fun.stub.MathServer;

/** The stub backend through the app's own Http, CBHandler and beans: content, scoring, rankings, upgrade, errors. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {
    private static final ZoneId Z = ZoneId.of("Asia/Shanghai");
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private MathServer server;
    private String oldId, oldToken;

    /** Collects the answer as a screen's handler gets it; always subclass it anonymously ({}) so the bean type is seen. */
    static class Got<T> extends CBHandler<T> {
        volatile boolean done;
        T bean;
        int err = 200;

        @Override
        public void onSuccess(T resp) {
            bean = resp;
            done = true;
        }

        @Override
        public void onFailure(int errCode, String msg) {
            err = errCode;
            done = true;
        }
    }

    @BeforeClass
    public static void startServer() {
        StubBackend.server(); // before any app thread reads HttpReqUrl
    }

    @Before
    public void setUp() {
        server = StubBackend.server();
        // login sets the account on the app's work thread: let it finish before a test sets its own
        for (Looper l : ShadowLooper.getAllLoopers())
            if (l != Looper.getMainLooper() && "scan_notifition".equals(l.getThread().getName()) && l.getThread().isAlive())
                shadowOf(l).idle();
        oldId = HttpParamValue.getInstance().getAccountId();
        oldToken = HttpParamValue.getInstance().getAccountToken();
        server.reset();
        at(5, 15); // a Wednesday of ISO week 20
    }

    @After
    public void tearDown() {
        server.setClock(Clock.system(Z));
        server.reset();
        HttpParamValue.getInstance().setAccountId(oldId);
        HttpParamValue.getInstance().setAccountToken(oldToken);
    }

    private void at(int month, int day) {
        server.setClock(Clock.fixed(LocalDateTime.of(2024, month, day, 10, 0).atZone(Z).toInstant(), Z));
    }

    private static void as(String account) {
        HttpParamValue.getInstance().setAccountId(account);
        HttpParamValue.getInstance().setAccountToken("token-" + account);
    }

    private static <T> Got<T> call(boolean post, String url, Got<T> h, Object... kv) throws Exception {
        HttpParams p = new HttpParams();
        for (int i = 0; i < kv.length; i += 2) p.add((String) kv[i], String.valueOf(kv[i + 1]));
        if (post) Http.getInstance().post(url, p, h);
        else Http.getInstance().get(url, p, h);
        assertTrue(url, TestUtil.await(() -> h.done) != null);
        return h;
    }

    private static TestResultBean upload(int bank, int correct, int total, int difficulty, int cost) throws Exception {
        Got<TestResultBean> h = call(true, HttpReqUrl.URL_UPLOAD_TEST_RESULT, new Got<TestResultBean>() {}, "itemBankId", bank,
                "correctCount", correct, "completeCount", total, "totalCount", total, "difficulty", difficulty, "costTime", cost);
        assertEquals(200, h.err);
        return h.bean;
    }

    private static Response fetch(String url, String range) throws Exception {
        Request.Builder b = new Request.Builder().url(url);
        if (range != null) b.header("Range", range);
        return CLIENT.newCall(b.build()).execute();
    }

    @Test
    public void contentComesFromTheDataFileWithImagesAndErrorsReachOnFailure() throws Exception {
        as("a");
        TopicListBean topics = call(false, HttpReqUrl.URL_TOPIC_LIST, new Got<TopicListBean>() {}).bean;
        assertEquals(5, topics.getTopics().size());
        assertEquals("加法", topics.getTopics().get(0).getTitle());

        TopicDetailBean detail = call(false, HttpReqUrl.URL_TOPIC_DETAIL, new Got<TopicDetailBean>() {}, "topicId", 1).bean;
        List<String> grades = new ArrayList<>();
        for (TopicDetailBean.TopicList g : detail.getInfos()) grades.add(g.getName());
        assertEquals(Arrays.asList("一年级", "二年级", "三年级"), grades);
        assertEquals(104, detail.getInfos().get(0).getDetails().get(3).getObjectId());
        for (String img : new String[]{detail.getTitleIcon(), detail.getInfos().get(0).getDetails().get(0).getImage()})
            try (Response r = fetch(img, null)) {
                assertEquals("image/png", r.header("Content-Type"));
                assertEquals(64, ImageIO.read(new ByteArrayInputStream(r.body().bytes())).getWidth());
            }

        TestBankBean rule = call(false, HttpReqUrl.URL_TEST_BANK, new Got<TestBankBean>() {}, "itemBankId", 101).bean;
        assertEquals("random", rule.getType());
        assertEquals(10, rule.getItemCount());
        assertEquals("+", rule.getItemRule().getY());
        assertEquals(10, rule.getTimeRule().getR1());
        assertNull(rule.getItems());
        ManualTestBankBean items = call(false, HttpReqUrl.URL_MANUAL_TEST_BANK, new Got<ManualTestBankBean>() {}, "itemBankId", 104).bean;
        assertEquals(8, items.getItems().size());
        assertEquals("3+_=10", items.getItems().get(0).getQuestion());
        assertEquals("7", items.getItems().get(0).getOptions().get(items.getItems().get(0).getAnswer()));

        assertEquals(404, call(false, HttpReqUrl.URL_TEST_BANK, new Got<TestBankBean>() {}, "itemBankId", 999).err);
        assertEquals(404, call(false, HttpReqUrl.URL_MANUAL_TEST_BANK, new Got<ManualTestBankBean>() {}, "itemBankId", 101).err);
        assertEquals(400, call(false, HttpReqUrl.URL_TOPIC_DETAIL, new Got<TopicDetailBean>() {}).err);
        assertEquals(400, call(true, HttpReqUrl.URL_UPLOAD_TEST_RESULT, new Got<TestResultBean>() {}, "itemBankId", 101,
                "correctCount", 11, "completeCount", 10, "totalCount", 10, "difficulty", 1, "costTime", 5).err);
        assertEquals(200, call(true, HttpReqUrl.URL_USER_UPLOAD, new Got<String>() {}, "chiptype", "x").err);
    }

    @Test
    public void uploadScoresCapsFlowersPerAccountAndDayAndFeedsThatAccountsStudyResult() throws Exception {
        as("a");
        TestResultBean r = upload(101, 2, 3, 1, 20);
        assertEquals(67, r.getScore());
        assertEquals("66.7%", r.getCorrectRate());
        assertEquals(2, r.getFlowerCount());
        assertFalse(r.isLimit());
        r = upload(103, 40, 40, 3, 100); // 120 flowers earned, 98 left under the daily cap of 100
        assertEquals(100, r.getScore());
        assertEquals(98, r.getFlowerCount());
        assertTrue(r.isLimit());
        assertEquals(0, upload(101, 10, 10, 2, 30).getFlowerCount());
        as("b");
        assertEquals(20, upload(101, 10, 10, 2, 30).getFlowerCount());
        at(5, 16);
        as("a");
        assertEquals(10, upload(201, 10, 10, 1, 65).getFlowerCount());

        StudyRecordBean s = call(false, HttpReqUrl.URL_STUDY_RECORD, new Got<StudyRecordBean>() {}).bean;
        assertEquals(4, s.getSummary().getTestTimes());
        assertEquals(63, s.getSummary().getCompleteItemCount());
        assertEquals(215, s.getSummary().getCostTime());
        for (StudyRecordBean.Flowers f : s.getFlowers()) {
            assertEquals(110, f.getTotalCount());
            int[] perDifficulty = new int[3];
            for (StudyRecordBean.DetailItem d : f.getDetails()) perDifficulty[d.getDifficulty() - 1] = d.getFlowerCount();
            assertArrayEquals(new int[]{12, 0, 98}, perDifficulty);
        }
        StudyRecordBean.Record newest = s.getRecords().get(0);
        assertEquals(4, s.getRecords().size());
        assertEquals("10以内减法", newest.getItemBankName());
        assertEquals("2024-05-16 10:00", newest.getUpdateTime());
        assertEquals("1分5秒", newest.getCostTime());
        assertEquals("一年级", newest.getGrade());
        assertEquals("初级", newest.getDifficulty());
        assertEquals("高级", s.getRecords().get(2).getDifficulty());
    }

    @Test
    public void rankingsOrderAllAccountsPerListAndPeriod() throws Exception {
        at(4, 30); // month 4, two weeks back
        as("a");
        upload(201, 5, 5, 1, 10);
        at(5, 8); // last week, this month
        as("d");
        upload(101, 10, 10, 1, 50); // most flowers
        as("c");
        upload(102, 4, 4, 2, 40); // 8 flowers, best rate
        as("b");
        upload(103, 8, 10, 1, 10); // 8 flowers at 80%, faster
        as("a");
        upload(101, 8, 10, 1, 20);
        at(5, 15);

        List<String> order = new ArrayList<>();
        for (RankingListBean.Item i : call(false, HttpReqUrl.URL_RANKING_LIST_DETAIL, new Got<RankingListBean>() {},
                "type", "monthly", "topicId", 1, "grade", 1).bean.getInfos())
            order.add(i.getRanking() + i.getAccountId() + i.getFlowerCount() + "/" + i.getAvgCorrectRate() + "/" + i.getAvgCostTime());
        assertEquals(Arrays.asList("1d10/100%/50", "2c8/100%/40", "3b8/80%/10", "4a8/80%/20"), order);
        assertTrue(call(false, HttpReqUrl.URL_RANKING_LIST_DETAIL, new Got<RankingListBean>() {},
                "type", "weekly", "topicId", 1, "grade", 1).bean.getInfos().isEmpty());

        RankingListEntranceBean e = call(false, HttpReqUrl.URL_RANKING_LIST_ENTRANCE, new Got<RankingListEntranceBean>() {}).bean;
        assertEquals(20, e.getWeek());
        assertEquals("2024-05-13", e.getWeekStartTime());
        assertEquals("2024-05-19", e.getWeekEndTime());
        assertEquals(5, e.getWeekRemainDays());
        assertEquals(17, e.getMonthRemainDays());
        assertEquals(0, e.getWeeklyFlowerCount());
        assertEquals(8, e.getMonthlyFlowerCount());
        assertEquals(1, e.getMonthlyTopicId());
        assertEquals(1, e.getInWeeklyList());
        assertEquals(Arrays.asList(1, 2, 3), e.getGrades());

        List<String> best = new ArrayList<>();
        for (RankBestResultBean.RankItem i : call(false, HttpReqUrl.URL_RANK_BEST_RESULT, new Got<RankBestResultBean>() {}).bean.getInfos())
            best.add(i.getType() + i.getMonth() + "/" + i.getWeek() + i.getRankName() + i.getRanking());
        assertEquals(Arrays.asList("monthly4/0一年级减法月榜1", "weekly0/19一年级加法周榜4"), best);

        LastWeekRankBean w = call(false, HttpReqUrl.URL_LAST_WEEK_MARK, new Got<LastWeekRankBean>() {}).bean;
        assertEquals(2024, w.getYear());
        assertEquals(19, w.getWeek());
        assertEquals("2024-05-06", w.getWeekStartTime());
        assertEquals(1, w.getDetails().size());
        assertEquals("4", w.getDetails().get(0).getRanking());
        assertEquals(8, w.getDetails().get(0).getFlowerCount());

        RankingListRuleBean rule = call(false, HttpReqUrl.URL_RANKING_LIST_RULE, new Got<RankingListRuleBean>() {},
                "appType", "math", "ruleType", "mathRanking").bean;
        assertTrue(rule.getContent().contains("最多得100朵") && rule.getContent().contains("前50名"));
    }

    @Test
    public void upgradeCheckNamesANewerApkServedWithLengthMd5AndRange() throws Exception {
        server.setUpgradeVersion(1000200, "1.0.2.0", false);
        server.setApkCorrupt(false);
        UpgradeInfo info = checkUpgrade(1000101);
        assertTrue(info.hasUpgrade());
        assertEquals(1000200, info.result.verCode);
        assertFalse(checkUpgrade(1000200).hasUpgrade());

        byte[] apk;
        try (Response r = fetch(info.result.apkUrl, null)) {
            assertEquals(String.valueOf(info.result.pkgSize), r.header("Content-Length"));
            apk = r.body().bytes();
        }
        File f = File.createTempFile("apk", ".apk");
        Files.write(f.toPath(), apk);
        assertTrue(Utils.checkMD5(info.result.md5, f.getPath()));
        f.delete();
        try (Response r = fetch(info.result.apkUrl, "bytes=1000-")) {
            assertEquals(206, r.code());
            assertEquals("bytes 1000-" + (apk.length - 1) + "/" + apk.length, r.header("Content-Range"));
            assertArrayEquals(Arrays.copyOfRange(apk, 1000, apk.length), r.body().bytes());
        }
    }

    private static UpgradeInfo checkUpgrade(int verCode) throws Exception {
        String body = "{\"channel\":\"0\",\"mac\":\"\",\"pkgName\":\"tv.fun.math\",\"verCode\":" + verCode + ",\"verName\":\"x\"}";
        Request req = new Request.Builder().url(HttpReqUrl.UPGRADE_URL)
                .post(RequestBody.create(MediaType.get("application/json"), body)).build();
        try (Response r = CLIENT.newCall(req).execute()) {
            return JSON.parseObject(r.body().string(), UpgradeInfo.class);
        }
    }
}
