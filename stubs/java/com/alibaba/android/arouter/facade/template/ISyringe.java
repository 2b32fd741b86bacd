// Stand-in for ARouter's ISyringe (com.alibaba:arouter-api): a generated class that fills @Autowired fields.
package com.alibaba.android.arouter.facade.template;

public interface ISyringe {
    void inject(Object target);
}
