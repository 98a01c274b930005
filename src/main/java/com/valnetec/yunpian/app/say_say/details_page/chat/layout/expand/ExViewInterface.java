/*
 * Contract an expansion panel's owner uses to read back what was tapped, and on which panel and
 * page.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.layout.expand;

public interface ExViewInterface {

    /**
     * 获取操作位置，比如点击了选项操作
     * @return
     */
    public int getViewIndex();
    
    /***
     * 获取显示类型，区分显示的是表情，或者是功能视图
     * @return
     */
    public int getViewType();

    /**
     * 获取视图对应的页码
     * @return
     */
    public int getPageIndex();
    
    
    
}
