package cn.com.telnoto.entity;

/**
 * An event on the RxBus: a command name and the data that goes with it.
 */
public class MEvent<T> {
    /**
     * cmd starts as "" rather than null; data stays null until set.
     */
    private String cmd = "";
    private T data;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MEvent{" +
                "cmd='" + cmd + '\'' +
                ", data=" + data +
                '}';
    }
}
