package cn.albevex.citylife;

public class PostDetailActivity extends BaseActivity {
}
