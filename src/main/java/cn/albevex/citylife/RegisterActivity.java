package cn.albevex.citylife;

public class RegisterActivity extends BaseActivity {
}
