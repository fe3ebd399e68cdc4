package scratch13;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import start.Phone;
import start.PhoneRunner;

@RunWith(PhoneRunner.class)
public class S5Widget {
	@Test
	public void widget() throws Exception {
		U.seed();
		app.ras.settings.AppConfig.INSTANCE.getSettings().passwordEnabled = true;
		app.ras.settings.AppConfig.INSTANCE.getSettings().password = "1234";
		app.ras.settings.AppConfig.INSTANCE.save();
		Phone phone = new Phone();
		phone.print = true;
		phone.start(new Intent("android.appwidget.action.APPWIDGET_CONFIGURE").putExtra("appWidgetId", 7));
		U.show(phone, "locked");
		phone.type("passcodeEditText", "1234");
		phone.settle();
		U.show(phone, "unlocked");
		phone.tap("Office");
		phone.tap("Roof");
		U.show(phone, "done");
		System.out.println(Phone.app().getSharedPreferences("WIDGET_PREFS7", 0).getAll());
	}
}
