/*
 * Maps the server's live-room configuration JSON onto a tree of public-field beans that Gson fills
 * by reflection: global feature switches, popups, ads, goods and content tabs. Every class in the
 * tree has its own static objectFromData, which builds a new Gson and parses a string into just
 * that class, so a sub-object can be read without the whole document. Keys match field names
 * except where @SerializedName renames them. Keys missing from the JSON leave fields at Java
 * defaults, so an absent object or list is null and an absent flag or count is 0, and nested beans
 * need null checks before use.
 */
package com.zalrerex.sdk.config;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 服务端直播配置bean
 */

public class LifeConfig{
    /**
     * Read from the key "global"; null when that key is absent, so a chain such as
     * global.switchX.ad needs a check at each step.
     */
    public GlobalBean global;
    /**
     * Bound to the singular JSON key "popUp"; the annotation, not the field name, decides the key.
     * PopupPresenterImpl.setPopupList takes this list and shows only some of its entries.
     */
    @SerializedName("popUp")
    public List<PopUpBean> popUps;
    /**
     * Bound to the lowercase key "adlist"; without the annotation Gson would look for "adList" and
     * leave this null.
     */
    @SerializedName("adlist")
    public List<AdItemBean> adList;
    public List<GoodsBean> goods;
    public ContentBean content;

    /**
     * Returns null for a null or empty string and throws Gson's JsonSyntaxException on malformed
     * JSON; the nested objectFromData methods behave the same for their own class.
     */
    public static LifeConfig objectFromData(String str) {

        return new Gson().fromJson(str, LifeConfig.class);
    }

    public static class GlobalBean {
        /**
         * The JSON key is the Java keyword "switch", which cannot be a field name, so the field is
         * switchX and the annotation maps it back.
         */
        @SerializedName("switch")
        public SwitchBean switchX;

        public static GlobalBean objectFromData(String str) {

            return new Gson().fromJson(str, GlobalBean.class);
        }

        /**
         * Each field reads one feature key under "switch"; most leaf beans carry an int enable
         * flag and a display name, and enable stays 0 when its key is missing.
         */
        public static class SwitchBean {
            public AdBean ad;
            public BackgroundBean background;
            public BannerBean banner;
            public ChatTimeBean chatTime;
            public CountDownBean countDown;
            public EntranceTipsBean entranceTips;
            public FixedLinkBean fixedLink;
            public FocusBean focus;
            public IntroBean intro;
            public InvitationListBean invitationList;
            public InviteRankingBean inviteRanking;
            public LikeBean like;
            public MenuBean menu;
            public MoreBean more;
            public NumberBean number;
            public PptbackgroundBean pptbackground;
            public QuestionBean question;
            public RedPackBean redPack;
            public RewardBean reward;
            public ServiceBean service;
            public StoreBean store;
            public WarmupBean warmup;

            public static SwitchBean objectFromData(String str) {

                return new Gson().fromJson(str, SwitchBean.class);
            }

            public static class AdBean {
                /**
                 * enable is an int, so the JSON must give a number or numeric string; a true or
                 * false literal here makes the whole parse throw.
                 */
                public int enable;

                public static AdBean objectFromData(String str) {

                    return new Gson().fromJson(str, AdBean.class);
                }
            }

            public static class WarmupBean {
                public int enable;
                public String fileName;
                public String videoId;

                public static WarmupBean objectFromData(String str) {

                    return new Gson().fromJson(str, WarmupBean.class);
                }
            }

            public static class PptbackgroundBean {
                public int enable;
                public String url;

                public static PptbackgroundBean objectFromData(String str) {

                    return new Gson().fromJson(str, PptbackgroundBean.class);
                }
            }

            public static class QuestionBean {
                public int enable;

                public static QuestionBean objectFromData(String str) {

                    return new Gson().fromJson(str, QuestionBean.class);
                }
            }

            public static class BackgroundBean {
                public int enable;
                public String url;

                public static BackgroundBean objectFromData(String str) {

                    return new Gson().fromJson(str, BackgroundBean.class);
                }
            }

            public static class ServiceBean {
                public int enable;

                public static ServiceBean objectFromData(String str) {

                    return new Gson().fromJson(str, ServiceBean.class);
                }
            }

            /**
             * Unlike most sibling beans, this one and IntroBean have no enable field.
             */
            public static class FixedLinkBean {
                public String name;
                public String type;

                public static FixedLinkBean objectFromData(String str) {

                    return new Gson().fromJson(str, FixedLinkBean.class);
                }
            }

            public static class IntroBean {
                /**
                 * Gson matches names case-sensitively, so this reads only the key "H5Url"; a key
                 * spelled "h5Url" would leave it null.
                 */
                public String H5Url;
                public String name;
                public String url;

                public static IntroBean objectFromData(String str) {

                    return new Gson().fromJson(str, IntroBean.class);
                }
            }

            public static class BannerBean {
                public int enable;
                public String name;
                /**
                 * Declared as List<?>, so Gson builds elements with no target type: objects become
                 * maps, arrays become lists and numbers become Double. Readers must cast each
                 * element themselves; RewardBean.data below works the same way.
                 */
                public List<?> data;

                public static BannerBean objectFromData(String str) {

                    return new Gson().fromJson(str, BannerBean.class);
                }
            }

            public static class EntranceTipsBean {
                public int enable;
                public String name;

                public static EntranceTipsBean objectFromData(String str) {

                    return new Gson().fromJson(str, EntranceTipsBean.class);
                }
            }

            public static class ChatTimeBean {
                public int enable;
                public String name;

                public static ChatTimeBean objectFromData(String str) {

                    return new Gson().fromJson(str, ChatTimeBean.class);
                }
            }

            public static class MenuBean {
                public int enable;
                public String name;

                public static MenuBean objectFromData(String str) {

                    return new Gson().fromJson(str, MenuBean.class);
                }
            }

            public static class MoreBean {
                public DataBean data;
                public int enable;
                public String name;

                public static MoreBean objectFromData(String str) {

                    return new Gson().fromJson(str, MoreBean.class);
                }

                /**
                 * Holds int flags for the entries under "more" plus a nested store object. Its
                 * StoreBean is a separate class from SwitchBean.StoreBean, with only enable and
                 * url, so code must name the right nested class.
                 */
                public static class DataBean {
                    public int info;
                    public int liveLine;
                    public int redPackRecord;
                    public int report;
                    public StoreBean store;
                    public int withdraw;

                    public static DataBean objectFromData(String str) {

                        return new Gson().fromJson(str, DataBean.class);
                    }

                    public static class StoreBean {
                        public int enable;
                        public String url;

                        public static StoreBean objectFromData(String str) {

                            return new Gson().fromJson(str, StoreBean.class);
                        }
                    }
                }
            }

            public static class LikeBean {
                public int enable;
                public String name;

                public static LikeBean objectFromData(String str) {

                    return new Gson().fromJson(str, LikeBean.class);
                }
            }

            public static class RedPackBean {
                public int enable;
                public String name;

                public static RedPackBean objectFromData(String str) {

                    return new Gson().fromJson(str, RedPackBean.class);
                }
            }

            public static class InviteRankingBean {
                public int enable;
                public String name;

                public static InviteRankingBean objectFromData(String str) {

                    return new Gson().fromJson(str, InviteRankingBean.class);
                }
            }

            public static class RewardBean {
                public int enable;
                public String name;
                public String type;
                public List<?> data;

                public static RewardBean objectFromData(String str) {

                    return new Gson().fromJson(str, RewardBean.class);
                }
            }

            /**
             * The StoreBean bound to SwitchBean.store. Its type is an int, while RewardBean.type
             * is a String, so the same key name needs different JSON types in different beans.
             */
            public static class StoreBean {
                public DataBean data;
                public int enable;
                public String name;
                public int type;

                public static StoreBean objectFromData(String str) {

                    return new Gson().fromJson(str, StoreBean.class);
                }

                /**
                 * Shares the simple name DataBean with the beans in MoreBean and FocusBean, but
                 * each is a distinct class with its own fields.
                 */
                public static class DataBean {
                    public String qrcode;
                    public String url;

                    public static DataBean objectFromData(String str) {

                        return new Gson().fromJson(str, DataBean.class);
                    }
                }
            }

            public static class CountDownBean {
                public int enable;
                public String name;

                public static CountDownBean objectFromData(String str) {

                    return new Gson().fromJson(str, CountDownBean.class);
                }
            }

            public static class InvitationListBean {
                public int enable;
                public String name;

                public static InvitationListBean objectFromData(String str) {

                    return new Gson().fromJson(str, InvitationListBean.class);
                }
            }

            public static class NumberBean {
                public int enable;
                public String name;
                /**
                 * These nested beans have their own enable ints, separate from NumberBean.enable;
                 * the parser does not combine them.
                 */
                public AccumulationBean accumulation;
                public PopularityBean popularity;

                public static NumberBean objectFromData(String str) {

                    return new Gson().fromJson(str, NumberBean.class);
                }

                public static class PopularityBean {
                    public int enable;
                    /**
                     * A num with a fractional part or outside the 32-bit int range makes the parse
                     * throw.
                     */
                    public int num;

                    public static PopularityBean objectFromData(String str) {

                        return new Gson().fromJson(str, PopularityBean.class);
                    }
                }

                public static class AccumulationBean {
                    public int enable;

                    public static AccumulationBean objectFromData(String str) {

                        return new Gson().fromJson(str, AccumulationBean.class);
                    }
                }
            }

            public static class FocusBean {
                public DataBean data;
                public int enable;
                public String name;

                public static FocusBean objectFromData(String str) {

                    return new Gson().fromJson(str, FocusBean.class);
                }

                public static class DataBean {
                    public int popUp;
                    public String url;

                    public static DataBean objectFromData(String str) {

                        return new Gson().fromJson(str, DataBean.class);
                    }
                }
            }
        }
    }

    /**
     * One entry of the "popUp" list. setPopupList shows an entry only when type is 2 and status is
     * 1, and copies only uuid, img, url and duration into a PopupItem.
     */
    public static class PopUpBean {
        public String uuid;
        public String img;
        public String url;
        /**
         * addTime and updateTime are ints while pushTime is a String, so the JSON must send them
         * in those types; a number beyond int range in either int field fails the parse.
         */
        public int addTime;
        public String pushTime;
        public int duration;
        public int type;
        public int updateTime;
        public int status;
        public int ttl;
        public String title;
        public int sort;

        public static PopUpBean objectFromData(String str) {

            return new Gson().fromJson(str, PopUpBean.class);
        }
    }

    /**
     * One element of "adlist"; width, height, scale and the position offsets are ints, so
     * fractional values in the JSON fail the parse.
     */
    public static class AdItemBean {
        public String name;
        public String img;
        public String link;
        public String time;
        public int width;
        public int height;
        public int scale;
        public PositionBean position;

        public static AdItemBean objectFromData(String str) {

            return new Gson().fromJson(str, AdItemBean.class);
        }

        public static class PositionBean {
            public int left;
            public int top;

            public static PositionBean objectFromData(String str) {

                return new Gson().fromJson(str, PositionBean.class);
            }
        }
    }

    /**
     * price and originalPrice are kept as the text the server sends and are not parsed as numbers.
     * link_text has no annotation and so reads the key "link_text" as spelled.
     */
    public static class GoodsBean {
        public int id;
        public String img;
        public String name;
        public String price;
        public int putaway;
        public String qrcode;
        public String originalPrice;
        public String url;
        public String link_text;
        public int loading1;
        public int loading2;
        public String tab;
        public  int pay;

        public static GoodsBean objectFromData(String str) {

            return new Gson().fromJson(str, GoodsBean.class);
        }
    }

    public static class ContentBean {
        /**
         * Reads the key "tabsData"; each entry's content is kept as a raw string.
         */
        public List<TabDataBean> tabsData;

        public static ContentBean objectFromData(String str) {

            return new Gson().fromJson(str, ContentBean.class);
        }

        public static class TabDataBean {
            public String type;
            public String name;
            public String title;
            public String content;

            public static TabDataBean objectFromData(String str) {

                return new Gson().fromJson(str, TabDataBean.class);
            }
        }
    }
}
