package cn.albevex.citylife.bean;

/** One item of the home page's rotating focus header. */
public class FocusBean {
	private String tid;
	private String fid;
	private String title;
	private String pic;

	public String getTid() {
		return tid;
	}

	public String getFid() {
		return fid;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}
}
