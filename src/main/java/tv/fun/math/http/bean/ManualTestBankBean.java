/*
 * Wraps a list of TestBankBean.TestItem entries, reusing that nested type instead of defining its
 * own item class.
 */
package tv.fun.math.http.bean;

import java.util.List;

public class ManualTestBankBean {
    private List<TestBankBean.TestItem> items;

    public List<TestBankBean.TestItem> getItems() {
        return items;
    }

    public void setItems(List<TestBankBean.TestItem> items) {
        this.items = items;
    }
}
