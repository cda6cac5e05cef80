/*
 * Builds the application and window contexts and maps a tab's display name to the component shown
 * in that tab. createComponent normalises the name, creates a component context for the tab,
 * labels the tab with the raw name and builds the matching component on the tab's parent. Names it
 * does not recognise return null. ControlCenter calls createLmContext when configuration
 * completes.
 */
package com.lm;

import com.lm.acquisition.claim.ClaimManagement;
import com.lm.acquisition.fund.FundManagement;
import com.lm.acquisition.order.OrderManagement;
import com.lm.acquisition.request.RequestManagement;
import com.lm.acquisition.summary.AcqSummary;
import com.lm.acquisition.vendor.VendorController;
import com.lm.authentication.impl.AuthenticationController;
import com.lm.catalogue.globalupdate.GlobalUpdate;
import com.lm.catalogue.heading_change.HeadingChangeController;
import com.lm.catalogue.import_export.ImportExport;
import com.lm.catalogue.newedit.NEController;
import com.lm.catalogue.rapidupdate.RapidUpdateCatalogue;
import com.lm.catalogue.report.ReportComp;
import com.lm.catalogue.settings.SettingsController;
import com.lm.catalogue.statreport.QueryManagementComp;
import com.lm.catalogue.template.TemplateController;
import com.lm.catalogue.ucsync.UCSyncComponent;
import com.lm.circulation.admin.AdminCirculationComp;
import com.lm.circulation.circnotice.ui.CircNoticeTab;
import com.lm.circulation.coursereserve.ui.CourseReserveComposite;
import com.lm.circulation.info.CirculationInfo;
import com.lm.circulation.info.ItemInfo2018;
import com.lm.circulation.maincirc.Circulation;
import com.lm.circulation.offline.ui.OfflineComp;
import com.lm.circulation.patronmanagement.impl.view.PatronManagementController;
import com.lm.circulation.rapidupdate.RapidUpdateCirculation;
import com.lm.circulation.reservation.main.MainReservationComposite;
import com.lm.circulation.statreport.CircReportController;
import com.lm.common.config.LmSession;
import com.lm.common.recordlist.RecordListController;
import com.lm.inventory.v1.InventoryChecking;
import com.lm.management.admin.ui.AdministrationTab;
import com.lm.management.finereport.FineReportComp;
import com.lm.management.loginhistory.LoginHistory;
import com.lm.management.monitor.LmMonitor;
import com.lm.management.opacdisplay.OpacDisplayController;
import com.lm.management.setting.SystemSettingController;
import com.lm.management.staff.StaffManagement;
import com.lm.management.unioncatalogue.UCManagementComponent;
import com.lm.management.validation.SystemValidation;
import com.lm.serials.bindery.ui.MainBinderyComp;
import com.lm.serials.checkin.SerialsCheckin;
import com.lm.serials.claim.ClaimManagementComposite;

import org.eclipse.swt.custom.CTabItem;

class Creator {

	/**
	 * The class holds only static factory methods, so it has no instances.
	 */
	private Creator() {

	}

	static LmContext createLmContext() {
		return new LmContext();
	}

	/**
	 * Pairs a window id with its name in a fresh window context.
	 */
	static LmWindowContext createWindowContext(int id, String name) {
		return new LmWindowContext(id, name);
	}

	/**
	 * The name is matched after removing '/', space, '_' and '-' and lower-casing. For example,
	 * "Rapid Update-Cat" becomes "rapidupdatecat" and "Report / Cat" becomes "reportcat".
	 */
	static LmComponent createComponent(String componentName, CTabItem tabItem) {
		// lookup key: name without separators, in lower case
		String compName = componentName.replaceAll("[/ _-]", "").toLowerCase();

		// The context is created on every call, even for names that end up returning null.
		LmComponentContext compContext = new LmComponentContext(tabItem);

		// The raw name is set on the tab before the lookup, so an unknown name still relabels the
		// tab.
		tabItem.setText(componentName);

		// Each key is distinct, so the order of the checks does not change which component is
		// built.
		if (compName.equals("authentication")) {
			// Authentication gets the session's shared authentication object, the same one
			// ControlCenter uses for sign-in and sign-out.
			return new AuthenticationController(tabItem.getParent(), compContext, LmSession.getAuthentication());
		} else if (compName.equals("staffmanagement")) {
			return new StaffManagement(tabItem.getParent(), compContext);
		} else if (compName.equals("loginhistory")) {
			return new LoginHistory(tabItem.getParent(), compContext);
		} else if (compName.equals("opacdisplay")) {
			return new OpacDisplayController(tabItem.getParent(), compContext);
		} else if (compName.equals("systemsettings")) {
			return new SystemSettingController(tabItem.getParent(), compContext);
		} else if (compName.equals("administration")) {
			return new AdministrationTab(tabItem.getParent(), compContext);
		} else if (compName.equals("validation")) {
			return new SystemValidation(tabItem.getParent(), compContext);
		} else if (compName.equals("lmlocker")) {
			// The key "lmlocker" builds the monitor component, so the key and the class name do
			// not match.
			return new LmMonitor(tabItem.getParent(), compContext);
		} else if (compName.equals("finereport")) {
			return new FineReportComp(tabItem.getParent(), compContext);
		} else if (compName.equals("unioncataloguemanagement")) {
			return new UCManagementComponent(tabItem.getParent(), compContext);
		} else if (compName.equals("recordlist")) {
			return new RecordListController(tabItem.getParent(), compContext);
		} else if (compName.equals("newedit")) {
			return new NEController(tabItem.getParent(), compContext);
		} else if (compName.equals("rapidupdatecat")) {
			return new RapidUpdateCatalogue(tabItem.getParent(), compContext);
		} else if (compName.equals("globalupdate")) {
			return new GlobalUpdate(tabItem.getParent(), compContext);
		} else if (compName.equals("customized")) {
			// "customized" builds the catalogue settings controller.
			return new SettingsController(tabItem.getParent(), compContext);
		} else if (compName.equals("templatemanager")) {
			return new TemplateController(tabItem.getParent(), compContext);
		} else if (compName.equals("importexport")) {
			return new ImportExport(tabItem.getParent(), compContext);
		} else if (compName.equals("stat")) {
			return new QueryManagementComp(tabItem.getParent(), compContext);
		} else if (compName.equals("headingchanges")) {
			return new HeadingChangeController(tabItem.getParent(), compContext);
		} else if (compName.equals("reportcat")) {
			// ReportComp serves four report tabs, with one type letter each: 'c' here, 'r' for
			// circulation, 's' for serials and 'a' for acquisition.
			return new ReportComp(tabItem.getParent(), compContext, 'c');
		} else if (compName.equals("unioncatalogue")) {
			return new UCSyncComponent(tabItem.getParent(), compContext);
		} else if (compName.equals("maincirculation")) {
			return new Circulation(tabItem.getParent(), compContext);
		} else if (compName.equals("inventorychecking")) {
			return new InventoryChecking(tabItem.getParent(), compContext);
		} else if (compName.equals("iteminformation")) {
			// The choice depends on the display's client area width. 1920 picks ItemInfo2018,
			// while 1900 or less picks CirculationInfo.
			if (tabItem.getDisplay().getClientArea().width > 1900) {
				return new ItemInfo2018(tabItem.getParent(), compContext);
			} else {
				return new CirculationInfo(tabItem.getParent(), compContext);
			}
		} else if (compName.equals("rapidupdatecirc")) {
			return new RapidUpdateCirculation(tabItem.getParent(), compContext);
		} else if (compName.equals("hold")) {
			return new MainReservationComposite(tabItem.getParent(), compContext);
		} else if (compName.equals("coursereserve")) {
			return new CourseReserveComposite(tabItem.getParent(), compContext);
		} else if (compName.equals("patronmanagement")) {
			return new PatronManagementController(tabItem.getParent(), compContext);
		} else if (compName.equals("circreport")) {
			return new CircReportController(tabItem.getParent(), compContext);
		} else if (compName.equals("circnotice")) {
			return new CircNoticeTab(tabItem.getParent(), compContext);
		} else if (compName.equals("offlinesync")) {
			return new OfflineComp(tabItem.getParent(), compContext);
		} else if (compName.equals("reportcir")) {
			return new ReportComp(tabItem.getParent(), compContext, 'r');
		} else if (compName.equals("admincirculation")) {
			return new AdminCirculationComp(tabItem.getParent(), compContext);
		} else if (compName.equals("checkin")) {
			return new SerialsCheckin(tabItem.getParent(), compContext);
		} else if (compName.equals("claim")) {
			// "claim" builds the serials claim composite, which is separate from the acquisition
			// component under "acqclaim".
			return new ClaimManagementComposite(tabItem.getParent(), compContext);
		} else if (compName.equals("binding")) {
			return new MainBinderyComp(tabItem.getParent(), compContext);
		} else if (compName.equals("reportser")) {
			return new ReportComp(tabItem.getParent(), compContext, 's');
		} else if (compName.equals("fund")) {
			return new FundManagement(tabItem.getParent(), compContext);
		}else if (compName.equals("request")) {
			return new RequestManagement(tabItem.getParent(), compContext);
		}else if (compName.equals("order")) {
			return new OrderManagement(tabItem.getParent(), compContext);
		}else if (compName.equals("vendor")) {
			return new VendorController(tabItem.getParent(), compContext);
		}else if (compName.equals("acqsummary")) {
			return new AcqSummary(tabItem.getParent(), compContext);
		}else if (compName.equals("acqclaim")) {
			// The acquisition claim component is reached only through "acqclaim".
			return new ClaimManagement(tabItem.getParent(), compContext);
		}else if (compName.equals("acqreport")) {
			return new ReportComp(tabItem.getParent(), compContext, 'a');
		}else {
			// Callers must handle null for names that are not recognised.
			return null;
		}
	}
}
