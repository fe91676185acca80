/*
 * Holds static game data and helpers: fixed-point sine and cosine read from a quarter-wave lookup
 * table, per-stage wave tables built on demand by buildLevel, the label strings served by
 * getLabel, and accessRecord, which reads or replaces the first record of a named RMS record
 * store. Every member is static, so callers use the class directly and share the mutable
 * firstStage and lastStage fields.
 */
import javax.microedition.rms.RecordStore;

public final class GameTables {

    /**
     * buildLevel has data for stages 1 to 3, matching the initial firstStage and lastStage values.
     */
    public static byte lastStage = 3;

    /**
     * 91 entries, one per whole degree from 0 to 90, rising to 10000 at 90; sin and cos fold an
     * angle into this quarter and apply the sign, so results range from -10000 to 10000.
     */
    private static final short[] sineTable = {
        0, 175, 349, 524, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2249, 2419, 2588,
        2756, 2924, 3090, 3255, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848,
        5000, 5150, 5299, 5446, 5592, 5736, 5878, 6018, 6156, 6293, 6428, 6561,
        6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547,
        7660, 7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572,
        8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397,
        9455, 9511, 9563, 9612, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9902,
        9925, 9945, 9962, 9976, 9986, 9994, 9998, 10000};

    /**
     * Reads the table at the complementary angle, so in the first quadrant cos(deg) is the entry
     * at 90 - deg. For example cos(120) takes the second branch and returns -sineTable[30], which
     * is -5000. Angles above 360 are reduced modulo 360, while 360 itself reaches the last branch
     * and returns sineTable[90]; deg must be at least 0 to stay inside the table.
     */
    public static final short cos(int deg) {
        if (deg > 360) {
            deg = deg % 360;
        }
        if (deg < 180) {
            if (deg < 90) {
                return sineTable[90 - deg];
            } else {
                return (short) -sineTable[deg - 90];
            }
        } else if (deg < 270) {
            return (short) -sineTable[270 - deg];
        } else {
            return sineTable[deg - 270];
        }
    }

    public static byte firstStage = 1;

    /**主界面的显示项*/
    public static final byte[] menuItems = new byte[]{0, 1, 2, 3, 4, 5};

    /**
     * Three rows of seven values each, all three rows identical.
     */
    public static final short[][] stageParams = new short[][]{
        new short[]{0, 0, 1, 0, 5, 0, 2},
        new short[]{0, 0, 1, 0, 5, 0, 2},
        new short[]{0, 0, 1, 0, 5, 0, 2}};

    /**
     * 常量对应的字符串数组
     */
    private static final String[] labels = new String[]{"新游戏",//0
        "继续游戏",//1
        "排行榜",//2
        "游戏设置",//3
        "帮助说明",//4
        "退出",//5
        "",//6
        "游戏说明：\n在魔法的国度，龙是力量的象征，不久妖魔破坏了这个原本平衡的世界，这个国度面临生存的危机……为了恢复原本的平衡，重新找到他们赖以生存的土地，必须铲除妖魔……\n\n游戏规则：\n躲避迎面来的敌人并击中它们坚持到最后一刻，通过物品可以增加生命。\n\n操作说明：\n手机键2上8下4左6右。\n左软键：返回主菜单/退出\n右软键：暂停/继续\n\n示例工作室\n客服电话：000-0000000\n客服邮箱：service@mail.example",//7
        "龙之热土", // 8
        "使用规则", // 9
        "操作方法", // 10
        "按任意键继续", // 11
        "......1游戏简介具体内容", // 12
        "......2使用规则具体内容", // 13
        "......3操作方法具体内容", // 14
        "通关", // 15
        "返回", // 16
        "声音",//17
        "请稍候...",//18
        "确定",//19
        "胜利",//20
        "请输入姓名", // 21
        "难度",//22
        "易",//23
        "难",//24
        "开",//25
        "关",//26
        "",
        ""
    };

    /**
     * 根据指定的索引获取字符串
     */
    public static final String getLabel(int index) {
        // Indices 0 to 28 are valid; any other index throws ArrayIndexOutOfBoundsException.
        return labels[index];
    }

    /**
     * 根据关卡编号构建关卡信息
     *
     * @param stage 游戏阶段
     * @return 关卡信息，未知阶段为null
     */
    public static byte[][][] buildLevel(int stage) {
        // Stays null for any stage other than 1, 2 or 3, so callers must check the result.
        byte[][][] levelInfo = null;
        switch (stage) {
            case 1:
                // Each wave is an array of rows: the first row holds a single value and each
                // following row has three or four values. Stages 1 and 2 build 16 waves and stage
                // 3 builds 18, and the last wave of each stage has 50 in its first row and one
                // following row. New arrays are built on every call, so a caller may modify them
                // without affecting later calls.
                levelInfo = new byte[16][][];
                levelInfo[0] = new byte[][]{new byte[]{20}, new byte[]{1, 2, 0}};
                levelInfo[1] = new byte[][]{new byte[]{20}, new byte[]{2, 2, 3}, new byte[]{3, 2, 2}};
                levelInfo[2] = new byte[][]{new byte[]{20}, new byte[]{0, 10, -1}};
                levelInfo[3] = new byte[][]{new byte[]{20}, new byte[]{10, 1, 8}};
                levelInfo[4] = new byte[][]{new byte[]{20}, new byte[]{4, 1, 1}, new byte[]{7, 1, 2},
                    new byte[]{5, 1, 2, 5}, new byte[]{6, 1, 3, 5}, new byte[]{2, 1, 0, 7},
                    new byte[]{3, 1, 0, 7}};
                levelInfo[5] = new byte[][]{new byte[]{20}, new byte[]{2, 2, 1}, new byte[]{3, 2, 1}};
                levelInfo[6] = new byte[][]{new byte[]{20}, new byte[]{0, 10, -1}};
                levelInfo[7] = new byte[][]{new byte[]{20}, new byte[]{10, 1, 7}};
                levelInfo[8] = new byte[][]{new byte[]{20}, new byte[]{11, 1, 8}, new byte[]{14, 1, 9}};
                levelInfo[9] = new byte[][]{new byte[]{20}, new byte[]{2, 2, 1}, new byte[]{3, 2, 3}};
                levelInfo[10] = new byte[][]{new byte[]{20}, new byte[]{0, 20, -1}};
                levelInfo[11] = new byte[][]{new byte[]{20}, new byte[]{10, 1, 7}};
                levelInfo[12] = new byte[][]{new byte[]{20}, new byte[]{2, 2, 1}, new byte[]{3, 2, 3}};
                levelInfo[13] = new byte[][]{new byte[]{20}, new byte[]{0, 20, -1}};
                levelInfo[14] = new byte[][]{new byte[]{20}, new byte[]{10, 1, 9}};
                levelInfo[15] = new byte[][]{new byte[]{50}, new byte[]{21, 1, 11}};
                break;
            case 2:
                levelInfo = new byte[16][][];
                levelInfo[0] = new byte[][]{new byte[]{30}, new byte[]{0, 10, -1}};
                levelInfo[1] = new byte[][]{new byte[]{20}, new byte[]{2, 3, 3}, new byte[]{3, 3, 2}};
                levelInfo[2] = new byte[][]{new byte[]{20}, new byte[]{4, 1, 0}, new byte[]{7, 1, 2},
                    new byte[]{5, 1, 2, 5}, new byte[]{6, 1, 0, 5}, new byte[]{2, 1, 0, 6},
                    new byte[]{3, 1, 0, 6}};
                levelInfo[3] = new byte[][]{new byte[]{20}, new byte[]{10, 1, 8}};
                levelInfo[4] = new byte[][]{new byte[]{20}, new byte[]{9, 5, 1}, new byte[]{8, 5, 1, 2}};
                levelInfo[5] = new byte[][]{new byte[]{20}, new byte[]{0, 20, -1}};
                levelInfo[6] = new byte[][]{new byte[]{20}, new byte[]{11, 1, 8}, new byte[]{14, 1, 9}};
                levelInfo[7] = new byte[][]{new byte[]{20}, new byte[]{9, 5, 2}, new byte[]{8, 5, 1, 3}};
                levelInfo[8] = new byte[][]{new byte[]{20}, new byte[]{0, 10, -1}};
                levelInfo[9] = new byte[][]{new byte[]{20}, new byte[]{10, 1, 7}};
                levelInfo[10] = new byte[][]{new byte[]{20}, new byte[]{4, 1, 0}, new byte[]{7, 1, 2},
                    new byte[]{5, 1, 2, 5}, new byte[]{6, 1, 0, 5}, new byte[]{2, 1, 0, 6},
                    new byte[]{3, 1, 0, 6}};
                levelInfo[11] = new byte[][]{new byte[]{20}, new byte[]{0, 10, -1}};
                levelInfo[12] = new byte[][]{new byte[]{20}, new byte[]{10, 1, 8}};
                levelInfo[13] = new byte[][]{new byte[]{20}, new byte[]{0, 20, -1}};
                levelInfo[14] = new byte[][]{new byte[]{20}, new byte[]{10, 1, 9}};
                levelInfo[15] = new byte[][]{new byte[]{50}, new byte[]{22, 1, 12}};
                break;
            case 3:
                levelInfo = new byte[18][][];
                levelInfo[0] = new byte[][]{new byte[]{30}, new byte[]{8, 5, 2}, new byte[]{9, 5, 2, 3}};
                levelInfo[1] = new byte[][]{new byte[]{20}, new byte[]{0, 20, -1}};
                levelInfo[2] = new byte[][]{new byte[]{20}, new byte[]{10, 1, 8}};
                levelInfo[3] = new byte[][]{new byte[]{10}, new byte[]{6, 1, 1}, new byte[]{4, 1, 2}, new byte[]{2, 1, 1, 3}};
                levelInfo[4] = new byte[][]{new byte[]{10}, new byte[]{5, 1, 0}, new byte[]{7, 1, 0}};
                levelInfo[5] = new byte[][]{new byte[]{20}, new byte[]{0, 20, -1}};
                levelInfo[6] = new byte[][]{new byte[]{20}, new byte[]{10, 1, 7}};
                levelInfo[7] = new byte[][]{new byte[]{20}, new byte[]{0, 20, -1}};
                levelInfo[8] = new byte[][]{new byte[]{10}, new byte[]{6, 1, 1}, new byte[]{4, 1, 2}, new byte[]{2, 1, 1, 3}};
                levelInfo[9] = new byte[][]{new byte[]{20}, new byte[]{4, 1, 0}, new byte[]{7, 1, 2}, new byte[]{5, 1, 2, 5}, new byte[]{6, 1, 0, 5}};
                levelInfo[10] = new byte[][]{new byte[]{20}, new byte[]{10, 1, 8}};
                levelInfo[11] = new byte[][]{new byte[]{20}, new byte[]{4, 1, 0}, new byte[]{7, 1, 2}, new byte[]{5, 1, 2, 5}, new byte[]{6, 1, 0, 5}};
                levelInfo[12] = new byte[][]{new byte[]{20}, new byte[]{1, 10, -1}};
                levelInfo[13] = new byte[][]{new byte[]{20}, new byte[]{10, 1, 9}};
                levelInfo[14] = new byte[][]{new byte[]{20}, new byte[]{2, 2, 2}, new byte[]{3, 2, 3}};
                levelInfo[15] = new byte[][]{new byte[]{20}, new byte[]{0, 20, -1}};
                levelInfo[16] = new byte[][]{new byte[]{20}, new byte[]{10, 1, 8}, new byte[]{10, 1, 7, 3}};
                levelInfo[17] = new byte[][]{new byte[]{50}, new byte[]{23, 1, 13}};
                break;
        }
        return levelInfo;
    }

    /**
     * 从Record中读取、写入数据
     *
     * @param read true读，false写
     * @param content 写入时的数据
     * @param name 记录存储名
     * @return 读取到的数据，写入或没有数据时为null
     */
    public static final byte[] accessRecord(boolean read, byte[] content, String name) {
        // Stays null on every write, and on a read that finds no record or hits an RMS failure.
        byte[] result = null;
        // A write with no content does nothing, while a read ignores content entirely.
        if (content == null && !read) {
            return null;
        }

        if (!read) {
            try {
                // Deleting before every write leaves the reopened store empty, so the content goes
                // in as record 1; a failure here, such as the store not existing yet, is ignored.
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
            }
        }

        RecordStore rs = null;
        try {
            // Passing true creates the store when it is missing, so reading a name that was never
            // written leaves an empty store behind and returns null.
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0) {
                if (!read) {
                    rs.addRecord(content, 0, content.length);
                }
            } else {
                if (read) {
                    // Only record 1 is read; any further records are ignored.
                    result = rs.getRecord(1);
                } else {
                    // Reached on a write only when the earlier deletion did not remove the store,
                    // in which case record 1 is overwritten in place.
                    rs.setRecord(1, content, 0, content.length);
                }
            }
        } catch (Exception ex) {
        } finally {
            // Closing in finally balances the open even when reading or writing throws; errors
            // from closing are ignored.
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Mirrors cos but reads the table directly: sin(200) lands in the third quadrant and returns
     * -sineTable[20], which is -3420, and sin(150) returns sineTable[30], which is 5000. The same
     * angle range applies as for cos.
     */
    public static final short sin(int deg) {
        if (deg > 360) {
            deg = deg % 360;
        }
        if (deg < 180) {
            if (deg < 90) {
                return sineTable[deg];
            } else {
                return sineTable[180 - deg];
            }
        } else if (deg < 270) {
            return (short) -sineTable[deg - 180];
        } else {
            return (short) -sineTable[360 - deg];
        }
    }
}
