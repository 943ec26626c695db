/*
 * Checks the TagX mapping between objects and XML text, along with several related utilities.
 * Objects are written with new TagX(obj).toString(), read back with new TagX(xml).toObject(type),
 * and compared field by field through reflection. Further tests cover the fields Request omits,
 * UrlUtil's query encoding, AES zips from ZipClient, and the order in which FileManager searches
 * the SD card, source folder, zip and assets.
 */
package live2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elrotix.android.utils.SDCard;
import com.elrotix.oauths.model.OAuthUser;
import com.elrotix.oauths.util.UrlUtil;
import com.elrotix.util.tagx.TagX;
import com.elrotix.zip.ZipClient;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.evvetix.utils.android.FileManager;

import live2d.http.models.ApplicationUpdate;
import live2d.http.models.Comment;
import live2d.http.models.Paging;
import live2d.http.models.Request;
import live2d.http.models.Response;
import live2d.models.DownloadProject;
import live2d.models.Live2dProject;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagXTest {

	/**
	 * Carries a map whose value needs escaping and a Class value, so that both kinds of field are
	 * round-tripped.
	 */
	public static class Holder {
		public Map<String, String> map;
		public Class<?> type;
	}

	private static Live2dProject fullProject() {
		Live2dProject p = new Live2dProject();
		p.project_name = "name";
		p.project_upload_time = "2014.09.09";
		p.project_uploader = "uploader";
		p.project_version = "1.0";
		p.project_uploader_id = 12;
		p.project_logo = "http://host/logo.png";
		// Quotes, an ampersand, an angle bracket and a newline exercise escaping in the output.
		p.project_info = "say \"hi\" & <b>\nnext line";
		p.project_background = "bg.png";
		p.model_json = "m/model.json";
		p.project_path = "http://host/m/";
		p.ID = 34;
		// zipfile is the one field expected to be dropped both by serialising and by copying.
		p.zipfile = new File("m.zip");
		return p;
	}

	/** Every stored (non-static) field of a, other than zipfile, equals b's. */
	private static void assertSameProject(Live2dProject a, Live2dProject b) throws Exception {
		// getFields returns only public fields, inherited ones included; static ones such as
		// SHIZUKU are skipped.
		for (Field f : Live2dProject.class.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.getName().equals("zipfile"))
				assertEquals(f.getName(), f.get(a), f.get(b));
		}
	}

	private static OAuthUser user(int id, String nickname) {
		OAuthUser u = new OAuthUser();
		u.ID = id;
		u.nickname = nickname;
		return u;
	}

	@Test
	public void projectRoundTripsAndCopiesWithoutZipFile() throws Exception {
		Live2dProject p = fullProject();
		String xml = new TagX(p).toString();
		Live2dProject back = new TagX(xml).toObject(Live2dProject.class);
		assertSameProject(p, back);
		assertNull(back.zipfile);
		assertFalse(xml, xml.contains("zipfile"));

		// DownloadProject is compared over Live2dProject's fields only, so fields it adds are not
		// checked.
		DownloadProject copy = new DownloadProject(p);
		assertSameProject(p, copy);
		assertNull(copy.zipfile);
	}

	@Test
	public void listsNestedObjectsAndMapsRoundTrip() throws Exception {
		Response r = new Response(2, "msg");
		// Mixes a static preset with a built project to check that the list keeps its order and
		// both entries come back intact.
		r.projects.add(Live2dProject.SHIZUKU);
		r.projects.add(fullProject());
		r.comments = new ArrayList<Comment>();
		for (int i = 0; i < 2; i++) {
			Comment c = new Comment();
			c.ID = i + 1;
			c.text = "text" + i;
			c.time_stamp = 1000L + i;
			c.user = user(10 + i, "commenter" + i);
			r.comments.add(c);
		}
		r.user = user(99, "me");
		Response back = new TagX(new TagX(r).toString()).toObject(Response.class);
		assertEquals(2, back.code);
		assertEquals("msg", back.msg);
		assertEquals(2, back.projects.size());
		assertSameProject(Live2dProject.SHIZUKU, back.projects.get(0));
		assertSameProject(r.projects.get(1), back.projects.get(1));
		assertEquals(2, back.comments.size());
		for (int i = 0; i < 2; i++) {
			Comment c = back.comments.get(i);
			assertEquals(i + 1, c.ID);
			assertEquals("text" + i, c.text);
			assertEquals(1000L + i, c.time_stamp);
			assertEquals(10 + i, c.user.ID);
			assertEquals("commenter" + i, c.user.nickname);
		}
		assertEquals(99, back.user.ID);
		assertEquals("me", back.user.nickname);

		ApplicationUpdate update = new TagX(ApplicationUpdate.getTest()).toObject(ApplicationUpdate.class);
		assertEquals(1, update.versonCode);
		assertTrue(update.forceUpdate);
		assertEquals(2, update.informations.size());
		assertEquals("test1", update.informations.get(0).getText());
		assertEquals("test2", update.informations.get(1).getText());

		Holder h = new Holder();
		h.map = new HashMap<String, String>();
		h.map.put("a", "1");
		h.map.put("b", "x&\"y\"");
		h.type = String.class;
		// The map value contains an ampersand and quotes, which must survive escaping.
		Holder hBack = new TagX(new TagX(h).toString()).toObject(Holder.class);
		assertEquals(h.map, hBack.map);
		assertEquals(String.class, hBack.type);

		// a parameter and a text of a tag built by hand are escaped too, and the text comes back whole
		TagX tag = new TagX();
		tag.setName("T");
		tag.addParameter("p", "say \"hi\" <&>");
		tag.setText("x < y & z");
		TagX tagBack = new TagX(tag.toString());
		assertEquals("say \"hi\" <&>", tagBack.getParameterValue("p"));
		assertEquals("x < y & z", tagBack.getText());
	}

	@Test
	public void requestSkipsDefaultsAndUrlSkipsNulls() throws Exception {
		Request request = new Request();
		// Paging(3, 10) reads back as index 3 and size 10.
		request.setPaging(new Paging(3, 10));
		request.setProjectID(7);
		String xml = new TagX(request).toString();
		// userID is left at its default of 0 and is not written, yet it reads back as 0.
		assertFalse(xml, xml.contains("userID"));
		Request back = new TagX(xml).toObject(Request.class);
		assertEquals(0, back.getUserID());
		assertEquals(7, back.getProjectID());
		assertEquals(3, back.getPaging().index);
		assertEquals(10, back.getPaging().size);
		// key and secret are never set here, yet they come back with the asserted values.
		assertEquals("YOUR_APP_KEY", back.key);
		assertEquals("YOUR_APP_SECRET", back.secret);

		assertEquals("login?ID=5&nickname=nick", UrlUtil.toHttpGetUrl("login", user(5, "nick")));
		// Spaces become "+", and "&", "=" and "#" are percent-encoded, so reserved characters
		// cannot split the query.
		assertEquals("login?ID=5&nickname=a+b%26c%3D%23", UrlUtil.toHttpGetUrl("login", user(5, "a b&c=#")));
	}

	private static File write(File file, String text) throws Exception {
		// Creates missing parent folders so that nested paths can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void fileManagerLooksInSdCardSourceZipThenAssets() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FileManager.init(context);
		// The root folder is set before getProjectCacheFolder is read below.
		SDCard.setRoot(".Live2dWallpaper");
		File root = SDCard.getProjectCacheFolder();
		File onCard = write(new File(SDCard.getSDCardRootPath(), "card/a.txt"), "card");
		File source = write(new File(root, "source/a.txt"), "source").getParentFile();
		File zip = new File(root, "model.zip");
		File plain = write(new File(root, "plain/a.txt"), "zip");
		// model.zip packs the plain folder, so each copy of a.txt holds different text and the
		// result shows which location answered.
		new ZipClient(zip).makeZip(plain);
		// with a password, a file and a list of files are encrypted with AES
		File[] secret = { new File(root, "secret1.zip"), new File(root, "secret2.zip") };
		new ZipClient(secret[0]).makeZip(plain, "pw");
		new ZipClient(secret[1]).makeZip(List.of(plain), "pw");
		for (File f : secret) {
			// Both zips should report AES on their first entry and give back the original text
			// with the password.
			assertEquals(Zip4jConstants.ENC_METHOD_AES, ((FileHeader) new ZipFile(f).getFileHeaders().get(0)).getEncryptionMethod());
			assertEquals("zip", new String(new ZipClient(f).get("a.txt", "pw").readAllBytes(), "UTF-8"));
		}
		FileManager.setSource(source);
		FileManager.setZipFile(zip);
		try {
			// An absolute path is read directly from the card.
			assertEquals("card", new String(FileManager.openBuf(onCard.getAbsolutePath()), "UTF-8"));
			// A relative name is looked up in the source folder first.
			assertEquals("source", new String(FileManager.openBuf("a.txt"), "UTF-8"));
			FileManager.setSource(null);
			// With no source set, the zip is tried next.
			assertEquals("zip", new String(FileManager.openBuf("a.txt"), "UTF-8"));
			FileManager.setZipFile(null);
			byte[] asset = context.getAssets().open("image/background.png").readAllBytes();
			assertArrayEquals(asset, FileManager.openBuf("image/background.png"));
			// With neither source nor zip set, only assets remain, and a name found nowhere yields
			// null.
			assertNull(FileManager.openBuf("a.txt"));
		} finally {
			// Clears FileManager's source and zip settings even when an assertion fails, so that
			// other tests start without them.
			FileManager.setSource(null);
			FileManager.setZipFile(null);
		}
	}
}
