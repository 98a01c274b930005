/*
 * Field-only holder classes for category and article data. Each response class pairs a stat string
 * with a data object that holds a list. Both list item types inherit pk and title from
 * InfoCategoryBase.
 */
package com.valnetec.yunpian.app.information;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 数据接口
 */
public class InfoInterface implements Serializable {

    /**
     * CategoryInfo adds icon and api_url to the shared pk and title.
     */
    public class CustomCategory {
        public String stat;
        public CustomData data;

        public class CustomData {
            public ArrayList<CategoryInfo> list;
        }

        public class CategoryInfo extends InfoCategoryBase {

            public String icon;
            public String api_url;
        }
    }

    public class InfoCategoryBase implements Serializable {
        public String pk;
        public String title;
    }

    /**
     * ArticleData holds next_url and open_app_url beside the article list. ArticleInfo is the item
     * type that InfoFragment_HomePage displays and passes whole to NewsWebViewActivity.
     */
    public class ArticleCategory implements Serializable {
        public String stat;
        public ArticleData data;

        public class ArticleData implements Serializable {
            public ArrayList<ArticleInfo> list;
            public String next_url;
            public String open_app_url;
        }

        public class ArticleInfo extends InfoCategoryBase {
            public String date;

            public String thumbnail_pic;
            public String url;
            public String thumbnail_pic_s;
            public String thumbnail_pic_m;
            public String thumbnail_pic_h;
            public String thumbnail_pic_w;
            public String category;
            public String parent_ID;
            public String parent_PK;
            public String author_name;

        }
    }

}
