-- The exam database shipped with the app (built into exam.db, zipped as exam.zip).
-- TOPIC.options is a JSON array of choices; TOPIC.answer is the 0-based index of the right one.
CREATE TABLE TOPIC (
    id INTEGER PRIMARY KEY,
    subject INTEGER NOT NULL DEFAULT 1,
    question TEXT NOT NULL DEFAULT '',
    options TEXT NOT NULL DEFAULT '[]',
    answer INTEGER NOT NULL DEFAULT 0,
    explain TEXT NOT NULL DEFAULT '',
    is_fav INTEGER NOT NULL DEFAULT 0
);

-- VIDEO: the lessons; tag is a JSON array text, cover and lecturer_img are image names under img/.
-- type 1: free for members; ordered 1: already bought.
CREATE TABLE VIDEO (
    id INTEGER PRIMARY KEY,
    subject INTEGER NOT NULL DEFAULT 1,
    title TEXT NOT NULL DEFAULT '',
    cover TEXT NOT NULL DEFAULT '',
    tag TEXT NOT NULL DEFAULT '[]',
    lecturer TEXT NOT NULL DEFAULT '',
    lecturer_img TEXT NOT NULL DEFAULT '',
    live_num INTEGER NOT NULL DEFAULT 0,
    type INTEGER NOT NULL DEFAULT 0,
    ordered INTEGER NOT NULL DEFAULT 0,
    fee REAL NOT NULL DEFAULT 0
);

-- EXAM_PACKAGE: one practice or exam run per row; answers is a JSON text kept by the exam page.
CREATE TABLE EXAM_PACKAGE (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    subject INTEGER NOT NULL DEFAULT 1,
    group_id INTEGER NOT NULL DEFAULT 0,
    succ_num INTEGER NOT NULL DEFAULT 0,
    fail_num INTEGER NOT NULL DEFAULT 0,
    exam_result INTEGER NOT NULL DEFAULT 0,
    answers TEXT NOT NULL DEFAULT '{}',
    is_finish INTEGER NOT NULL DEFAULT 0,
    start_time TEXT NOT NULL DEFAULT '',
    end_time TEXT NOT NULL DEFAULT ''
);

INSERT INTO TOPIC (id, subject, question, options, answer, explain) VALUES
    (1, 1, '驾驶机动车在道路上行驶，应当随身携带哪种证件？', '["工作证","驾驶证","身份证","职业资格证"]', 1, '上路行驶应随身携带机动车驾驶证。'),
    (2, 1, '机动车驾驶人初次申领驾驶证后的实习期是多长时间？', '["6个月","12个月","16个月","18个月"]', 1, '初次申领驾驶证的，实习期为12个月。'),
    (3, 1, '饮酒后可以驾驶机动车。', '["正确","错误"]', 1, '饮酒后不得驾驶机动车。'),
    (4, 1, '遇到前方路口交通信号灯为黄灯持续闪烁时，应当怎样做？', '["加速通过","停车等待","减速慢行，确认安全后通过","鸣喇叭通过"]', 2, '黄灯闪烁时须确认安全后通过。'),
    (5, 1, '驾驶机动车在高速公路上行驶，最高车速不得超过多少？', '["100公里/小时","110公里/小时","120公里/小时","150公里/小时"]', 2, '高速公路最高车速不得超过每小时120公里。'),
    (6, 4, '雨天行车时，应当降低车速，加大与前车的距离。', '["正确","错误"]', 0, '雨天路滑，制动距离变长。'),
    (7, 4, '夜间会车时，应当在距对向来车多远距离改用近光灯？', '["50米以外","100米以外","150米以外","200米以外"]', 2, '夜间会车应在距对向来车150米以外改用近光灯。'),
    (8, 4, '驾驶机动车遇到行人正在通过人行横道时，应当怎样做？', '["鸣喇叭催促","绕行通过","停车让行","加速通过"]', 2, '机动车应当停车让行。'),
    (9, 4, '发生交通事故后，驾驶人首先应当怎样做？', '["立即停车，保护现场","驾车离开","先拍照再离开","移动车辆到路边"]', 0, '发生事故应立即停车，保护现场。'),
    (10, 4, '驾驶机动车可以边开车边打手持电话。', '["正确","错误"]', 1, '驾驶时不得拨打接听手持电话。'),
    (11, 1, '机动车驾驶证有效期分为几年？', '["6年、10年和长期","5年、10年和长期","3年、6年和长期","6年、12年和长期"]', 0, '驾驶证有效期分为六年、十年和长期。'),
    (12, 1, '驾驶人在一个记分周期内累积记分满12分，会怎样？', '["罚款","暂扣驾驶证","停止使用驾驶证，参加学习和考试","吊销驾驶证"]', 2, '记满12分的，应参加道路交通安全法律法规的学习和考试。'),
    (13, 1, '驾驶机动车在没有道路中心线的道路上，最高车速为每小时30公里。', '["正确","错误"]', 0, '没有道路中心线的城市道路，最高速度为每小时30公里。'),
    (14, 1, '驾驶人在实习期内驾驶机动车，应当在车身后部粘贴或者悬挂什么标志？', '["统一式样的实习标志","警示标志","学车标志","新手标志自行设计"]', 0, '实习期内应粘贴统一式样的实习标志。'),
    (15, 1, '机动车在高速公路上发生故障时，警告标志应设置在车后多少米以外？', '["50米","100米","150米","200米"]', 2, '高速公路上应在车后150米以外设置警告标志。'),
    (16, 1, '驾驶机动车通过没有交通信号灯的交叉路口时，应当减速慢行。', '["正确","错误"]', 0, '通过无信号灯路口应减速慢行，让右方道路的来车先行。'),
    (17, 1, '驾驶机动车违反道路交通安全法律法规发生交通事故，构成犯罪的，依法追究什么责任？', '["民事责任","行政责任","刑事责任","经济责任"]', 2, '构成犯罪的，依法追究刑事责任。'),
    (18, 1, '驾驶机动车在路口直行遇到红灯时，可以右转后掉头再直行。', '["正确","错误"]', 1, '不得以此方式规避红灯。');

INSERT INTO VIDEO (id, subject, title, cover, tag, lecturer, lecturer_img, live_num, type, ordered, fee) VALUES
    (1, 1, '科一交通标志精讲', 'cover_1.png', '["交通标志","图解记忆"]', '王教练', 'lec_1.png', 1280, 0, 0, 9.9),
    (2, 1, '科一法规速记', 'cover_2.png', '["法规","口诀","高频考点"]', '李教练', 'lec_2.png', 856, 1, 0, 19.0),
    (3, 1, '科一三步速成课', 'cover_3.png', '["速成","不过全额退"]', '王教练', 'lec_1.png', 3560, 0, 0, 30.0),
    (4, 4, '科四安全文明驾驶', 'cover_4.png', '["安全驾驶","案例分析"]', '李教练', 'lec_2.png', 642, 0, 0, 12.5),
    (5, 4, '科四事故处理要点', 'cover_5.png', '["事故处理"]', '王教练', 'lec_1.png', 431, 1, 0, 15.0),
    (6, 4, '科四三步速成课', 'cover_6.png', '["速成","不过全额退"]', '李教练', 'lec_2.png', 2790, 0, 0, 30.0);
