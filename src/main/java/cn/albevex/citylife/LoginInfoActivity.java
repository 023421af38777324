package cn.albevex.citylife;

public class LoginInfoActivity extends BaseActivity {
}
