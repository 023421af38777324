package cn.albevex.citylife;

public class ChooseCity extends BaseActivity {
}
