-- The city database that DBManager copies out of R.raw.city: tag=1 rows form the city list,
-- firstpy is the side bar letter, allpy the full pinyin, allfirstpy the initials.
CREATE TABLE city (
    _id INTEGER PRIMARY KEY,
    city TEXT,
    province TEXT,
    firstpy TEXT,
    allpy TEXT,
    allfirstpy TEXT,
    tag INTEGER
);
INSERT INTO city VALUES (1, '北京', '北京', 'B', 'beijing', 'bj', 1);
INSERT INTO city VALUES (2, '上海', '上海', 'S', 'shanghai', 'sh', 1);
INSERT INTO city VALUES (3, '天津', '天津', 'T', 'tianjin', 'tj', 1);
INSERT INTO city VALUES (4, '广州', '广东', 'G', 'guangzhou', 'gz', 1);
INSERT INTO city VALUES (5, '深圳', '广东', 'S', 'shenzhen', 'sz', 1);
INSERT INTO city VALUES (6, '珠海', '广东', 'Z', 'zhuhai', 'zh', 1);
INSERT INTO city VALUES (7, '佛山', '广东', 'F', 'foshan', 'fs', 1);
INSERT INTO city VALUES (8, '东莞', '广东', 'D', 'dongguan', 'dg', 1);
INSERT INTO city VALUES (9, '南京', '江苏', 'N', 'nanjing', 'nj', 1);
INSERT INTO city VALUES (10, '苏州', '江苏', 'S', 'suzhou', 'sz', 1);
INSERT INTO city VALUES (11, '无锡', '江苏', 'W', 'wuxi', 'wx', 1);
INSERT INTO city VALUES (12, '常州', '江苏', 'C', 'changzhou', 'cz', 1);
INSERT INTO city VALUES (13, '杭州', '浙江', 'H', 'hangzhou', 'hz', 1);
INSERT INTO city VALUES (14, '宁波', '浙江', 'N', 'ningbo', 'nb', 1);
INSERT INTO city VALUES (15, '温州', '浙江', 'W', 'wenzhou', 'wz', 1);
INSERT INTO city VALUES (16, '绍兴', '浙江', 'S', 'shaoxing', 'sx', 1);
INSERT INTO city VALUES (17, '成都', '四川', 'C', 'chengdu', 'cd', 1);
INSERT INTO city VALUES (18, '绵阳', '四川', 'M', 'mianyang', 'my', 1);
INSERT INTO city VALUES (19, '乐山', '四川', 'L', 'leshan', 'ls', 1);
INSERT INTO city VALUES (20, '宜宾', '四川', 'Y', 'yibin', 'yb', 1);
INSERT INTO city VALUES (21, '济南', '山东', 'J', 'jinan', 'jn', 1);
INSERT INTO city VALUES (22, '青岛', '山东', 'Q', 'qingdao', 'qd', 1);
INSERT INTO city VALUES (23, '烟台', '山东', 'Y', 'yantai', 'yt', 1);
INSERT INTO city VALUES (24, '武汉', '湖北', 'W', 'wuhan', 'wh', 1);
INSERT INTO city VALUES (25, '宜昌', '湖北', 'Y', 'yichang', 'yc', 1);
