/*
 * Plain holder of a title string and an int position, with no checks: a null title or any index is
 * kept as given.
 */
package cn.com.telnoto.hephone.mview;

/**
 * 侧边索引栏的一项：标题（圈子名称）和它在主列表中的位置
 */
public class Mdata {
    private String title;
    private int index;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
