package com.cyredex.jynews.widget.LoopView;

//自定义接口：滚动监听器
public interface OnItemSelectedListener {
    //item 选择时调用
    void onItemSelected(LoopView sender);      
}
