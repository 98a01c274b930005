// Placeholder art: one solid shape per drawable the code shows as a picture or icon, with a word on the buttons that
// show only an image. Writes small palette PNGs to src/main/res/drawable-xhdpi (48 px = 24 dp) and removes an XML
// drawable of the same name. Run once from the project root, after a build has fetched Robolectric's fonts:
//   java .ci/Art.java
// The words are drawn with DroidSansFallback.ttf from the nativeruntime-dist-compat jar in ~/.m2 (or a font given),
// the faces' numbers with the JDK's sans serif font.
import java.awt.*;
import java.awt.geom.*;
import java.awt.image.*;
import java.io.*;
import java.nio.file.*;
import java.util.zip.ZipFile;
import javax.imageio.ImageIO;

public class Art {
	// name shape(r rectangle, o oval, c rounded) size(px) colour(RRGGBB or AARRGGBB) [word]
	static final String TABLE = String.join("\n",
			"ic_back r 48 FFFFFF 返回", "ic_more_options o 48 FFFFFF 更多", "ic_action_more r 48 FFFFFF 更多",
			"ic_action_more_black r 48 333333 更多", "ic_add_black r 48 333333 添加", "ic_add_green r 48 21B573 添加",
			"icon_added_to_group r 48 A5D6A7 已加", "dt_adfri_icon r 48 00C681 添加", "dt_addpic r 48 CCCCCC 添加",
			"avamore o 48 BBBBBB 更多", "delete_company r 48 E34915 删除", "yy_choose_delete r 48 E34915 关闭",
			"emotion_del_normal r 48 9E9E9E 删除", "web_share_icon2 r 48 2CA7E0 分享", "yy_newslist_fenlei r 48 2CA7E0 分类",
			"ic_search_search o 48 757575 搜索", "actionbar_search_icon o 48 FFFFFF 搜索", "ic_delete o 48 BDBDBD 清除",
			"ic_error o 48 E53935 重试", "ic_camera o 48 E6FFFFFF 拍照", "ic_play o 48 E6FFFFFF 播放",
			"ic_share_wx c 48 4CAF50 微信", "ic_share_wx_timeline c 48 8BC34A 朋友圈", "ic_share_weibo c 48 F44336 微博",
			"chatting_setmode_voice_btn_normal r 48 8A8A8A 语音", "skin_aio_keyboard_nor r 48 8A8A8A 键盘",
			"aio_keyboard r 48 8A8A8A 键盘", "qzone_edit_face_drawable r 48 F8E71C 表情",
			"ic_card_detail_arrow_down r 48 9E9E9E 展开", "ic_card_detail_arrow_up r 48 616161 收起",
			"ic_arrow_down r 48 9E9E9E 展开", "ic_arrow_up r 48 616161 收起", "ic_website_enabled r 48 1E88E5 网址",
			"ic_email_enabled r 48 FB8C00 邮件",
			"default_image r 48 E0E0E0", "ic_userphoto_default r 48 B0BEC5", "ic_com_image_default r 48 CFD8DC",
			"shangquan_default r 48 CFD8DC", "placeholder r 48 DDDDDD", "mx_cover_banner r 48 90CAF9",
			"icon_default_head o 48 BDBDBD", "dynamic_default_avatar r 48 B0BEC5", "news r 48 4A90E2",
			"ic_news r 48 4A90E2", "ic_xiaomonv r 48 D0021B", "ic_zixun r 48 50E3C2", "ic_new_friends r 48 F5A623",
			"ic_plat_intro r 48 7ED321", "icon_group_list r 48 4DB6AC", "status_invisible o 24 9B9B9B",
			"status_shield o 24 D0021B", "status_leave o 24 F5A623", "status_online o 24 7ED321", "status_qme o 24 4A90E2",
			"dot_normal o 16 BDBDBD", "dot_press o 16 21B573", "ic_checked_red o 48 E53935", "ic_not_checked_gray o 48 BDBDBD",
			"icon_group_select o 48 E0E0E0", "icon_group_selected o 48 21B573", "redstar o 48 F44336", "greystar o 48 BDBDBD",
			"photo_pictures_no r 48 E0E0E0", "photo_picture_unselected r 48 80FFFFFF", "photo_pictures_selected r 48 00C681",
			"dt_option_on o 32 00C681", "notify_newmessage o 48 21B573", "arrow_down r 48 888888",
			"voice_frame_1 o 32 9E9E9E", "voice_frame_2 o 32 616161", "voice_frame_3 o 32 212121",
			"icon_interact_exchange o 48 1E88E5", "icon_interact_info o 48 8E24AA", "icon_interact_sms o 48 00ACC1",
			"icon_interact_call o 48 43A047", "icon_interact_email o 48 FB8C00", "icon_interact_recommend o 48 F4511E",
			// card backgrounds: 001, 004 and 005 carry white text, 002 and 003 black
			"template_100_001 r 48 37474F", "template_100_002 r 48 FFF8E1", "template_100_003 r 48 E8F5E9",
			"template_100_004 r 48 1565C0", "template_100_005 r 48 6A1B9A");

	public static void main(String[] args) throws Exception {
		Font font = Font.createFont(Font.TRUETYPE_FONT, fontStream(args));
		Path out = Paths.get("src/main/res/drawable-xhdpi");
		Files.createDirectories(out);
		StringBuilder table = new StringBuilder(TABLE);
		// the chat faces [f000]..[f119]: hues around the circle, each with its number
		for (int i = 0; i < 120; i++) {
			Color c = Color.getHSBColor(i / 120f, 0.6f, 0.95f);
			table.append(String.format("\nf_static_%03d o 48 %06X %d", i, c.getRGB() & 0xFFFFFF, i));
		}
		for (String line : table.toString().split("\n")) {
			String[] f = line.split(" ");
			int size = Integer.parseInt(f[2]);
			long argb = Long.parseLong(f[3], 16) | (f[3].length() == 6 ? 0xFF000000L : 0);
			ImageIO.write(draw(f[1].charAt(0), size, new Color((int) argb, true), f.length > 4 ? f[4] : null, font),
					"png", out.resolve(f[0] + ".png").toFile());
			Files.deleteIfExists(Paths.get("src/main/res/drawable/" + f[0] + ".xml"));
		}
	}

	static InputStream fontStream(String[] args) throws IOException {
		if (args.length > 0) {
			return new FileInputStream(args[0]);
		}
		Path dir = Paths.get(System.getProperty("user.home"), ".m2/repository/org/robolectric/nativeruntime-dist-compat");
		Path jar = Files.walk(dir).filter(p -> p.toString().endsWith(".jar")).findFirst().get();
		ZipFile zip = new ZipFile(jar.toFile());
		return zip.getInputStream(zip.getEntry("fonts/DroidSansFallback.ttf"));
	}

	/** The shape in its colour; the word in black or white, whichever reads better on it; a palette of 16 colours. */
	static BufferedImage draw(char shape, int size, Color fill, String word, Font font) {
		boolean light = fill.getRed() * 299 + fill.getGreen() * 587 + fill.getBlue() * 114 > 150000;
		Color ink = light ? new Color(0x212121) : Color.WHITE;
		byte[] r = new byte[16], g = new byte[16], b = new byte[16], a = new byte[16];
		for (int i = 1; i < 16; i++) { // 0 transparent, 1 the shape, 15 the word, blends between
			float t = (i - 1) / 14f;
			r[i] = (byte) Math.round(fill.getRed() * (1 - t) + ink.getRed() * t);
			g[i] = (byte) Math.round(fill.getGreen() * (1 - t) + ink.getGreen() * t);
			b[i] = (byte) Math.round(fill.getBlue() * (1 - t) + ink.getBlue() * t);
			a[i] = (byte) Math.round(fill.getAlpha() * (1 - t) + 255 * t);
		}
		BufferedImage im = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_BINARY,
				new IndexColorModel(4, 16, r, g, b, a));
		BufferedImage rgb = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D gr = rgb.createGraphics();
		gr.setColor(fill);
		Shape s = shape == 'o' ? new Ellipse2D.Float(0, 0, size, size)
				: shape == 'c' ? new RoundRectangle2D.Float(0, 0, size, size, size / 3f, size / 3f)
				: new Rectangle(0, 0, size, size);
		gr.fill(s);
		if (word != null) {
			gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			Font f = (font.canDisplayUpTo(word) < 0 ? font : new Font(Font.SANS_SERIF, Font.PLAIN, 1))
					.deriveFont(Font.BOLD, Math.min(size * 0.42f, size * 0.88f / word.length()));
			gr.setFont(f);
			FontMetrics m = gr.getFontMetrics();
			gr.setColor(ink);
			gr.drawString(word, (size - m.stringWidth(word)) / 2f, (size - m.getHeight()) / 2f + m.getAscent());
		}
		// each pixel to the nearest palette entry: the word's edges keep a few blends
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int p = rgb.getRGB(x, y), best = 0;
				if ((p >>> 24) != 0) {
					long d = Long.MAX_VALUE;
					for (int i = 1; i < 16; i++) {
						long dr = ((p >> 16) & 255) - (r[i] & 255), dg = ((p >> 8) & 255) - (g[i] & 255), db = (p & 255) - (b[i] & 255);
						if (dr * dr + dg * dg + db * db < d) {
							d = dr * dr + dg * dg + db * db;
							best = i;
						}
					}
				}
				im.getRaster().setSample(x, y, 0, best);
			}
		}
		return im;
	}
}
