package cn.albevex.citylife;

public class CityLifeLoginActivity extends BaseActivity {
}
