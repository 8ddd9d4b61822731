/*
 * Shows a dashboard of device readings (CPU load, battery, RAM, SD card, internal memory, uptime,
 * IP address and traffic) in progress bars and text views from one inflated layout. onAttach
 * builds the SystemFunctionsHolder that supplies every reading, onCreate the handler. onCreateView
 * binds the views, and onStart fills them once through setValues on the UI thread. Periodic
 * refresh is driven by BoardInnerHandler messages that post view updates and requeue themselves
 * every REFRESH_RATE milliseconds; onResume while its page is the one shown and showing its tab
 * start that cycle, onPause and leaving its tab end it. The options menu items dial secret codes
 * through Utils.
 */
package org.dralato.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import helper.StopWatch;
import helper.SystemFunctionsHolder;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.dralato.R;
import org.dralato.utils.Utils;

public class Board extends FragmentStateKeeper {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The instance is retained, so it is attached again to each new activity; the holder and
		// every later toast use the activity it is attached to.
		fragmentAct = super.getActivity();
		sysf = new SystemFunctionsHolder(fragmentAct);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		board_timer = new StopWatch();
		// Assigning the static timer_handler means the handler built by the most recently created
		// Board is the one every instance sends to and requeues on.
		timer_handler = new BoardInnerHandler(this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false, so the container only supplies layout parameters and the fragment
		// manager attaches the returned view.
		relativeLayout = (RelativeLayout) inflater.inflate(R.layout.board,
				container, false);

		board_loading_pb = (ProgressBar) relativeLayout.findViewById(R.id.board_progress_bar);

		board_pb_cpu = (ProgressBar) relativeLayout
				.findViewById(R.id.board_prbar_cpu);
		board_tv_cpuload = (TextView) relativeLayout
				.findViewById(R.id.board_txv_cpu_load);

		board_pb_batt = (ProgressBar) relativeLayout
				.findViewById(R.id.board_prbar_battery);
		board_tv_batt_prog = (TextView) relativeLayout
				.findViewById(R.id.board_txv_prog_battery);
		board_tv_batt_stat = (TextView) relativeLayout
				.findViewById(R.id.board_txv_stat_battery);

		board_pb_ram = (ProgressBar) relativeLayout
				.findViewById(R.id.board_prbar_ram);
		board_tv_ram_avail = (TextView) relativeLayout
				.findViewById(R.id.board_txv_prog_ram);
		board_tv_ram_total = (TextView) relativeLayout
				.findViewById(R.id.board_txv_stat_ram);

		board_pb_sdcard = (ProgressBar) relativeLayout
				.findViewById(R.id.board_prbar_sdcard);
		board_tv_sdcard_avail = (TextView) relativeLayout
				.findViewById(R.id.board_txv_avail_sdcard);
		board_tv_sdcard_total = (TextView) relativeLayout
				.findViewById(R.id.board_txv_total_sdcard);

		board_pb_intmem = (ProgressBar) relativeLayout
				.findViewById(R.id.board_prbar_intmem);
		board_tv_intmem_avail = (TextView) relativeLayout
				.findViewById(R.id.board_txv_avail_intmem);
		board_tv_intmem_total = (TextView) relativeLayout
				.findViewById(R.id.board_txv_total_intmem);

		board_tv_uptime = (TextView) relativeLayout
				.findViewById(R.id.board_txv_uptime);

		board_device_ip = (TextView) relativeLayout
				.findViewById(R.id.board_txv_deviceip);

		board_traffic_stats = (TextView) relativeLayout
				.findViewById(R.id.board_txv_trafficstats);

		return relativeLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment object across configuration changes, so the fields set in onCreate
		// survive. setHasOptionsMenu is required before onCreateOptionsMenu and
		// onOptionsItemSelected are called.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The worker thread reads nothing itself: it only posts setValues to relativeLayout's
		// queue, so every SystemFunctionsHolder call and view write below runs on the UI thread.
		Thread setValues = new Thread(new Runnable() {
			public void run() {
				relativeLayout.post(new Runnable() {
					public void run() {
						setValues();
					}
				});
			}
		});
		setValues.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The pager resumes every page; only the one it shows has the visible hint.
		if (getUserVisibleHint())
			timer_handler.sendEmptyMessage(MSG_START_TIMER);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Adds a fixed key/value pair to the bundle before the superclass saves its own entries;
		// nothing in this class reads it back.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending MSG_UPDATE_TIMER messages are dropped, but view updates already posted with
		// delays still run, guarded by isAdded.
		timer_handler.sendEmptyMessage(MSG_STOP_TIMER);
	}

	@Override
	public void onPauseFragment() {
		if (timer_handler != null)
			timer_handler.sendEmptyMessage(MSG_STOP_TIMER);
	}

	@Override
	public void onResumeFragment() {
		if (timer_handler != null)
			timer_handler.sendEmptyMessage(MSG_START_TIMER);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_board, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// result only decides whether the failure toast appears. The method returns true for every
		// item, unknown ones included.
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.hidden_menu:
			result = Utils
					.handleSecretCode(
							fragmentAct,
							getResources()
									.getString(
											R.string.system_hidden_menu_secret_code));
			if (!result) {
				Toast.makeText(
						fragmentAct,
						getResources().getString(
								R.string.oper_could_not_be_performed),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.gtalk_service_monitor:
			result = Utils
					.handleSecretCode(
							fragmentAct,
							getResources()
									.getString(
											R.string.system_glatk_monitor_secret_code));
			if (!result) {
				Toast.makeText(
						fragmentAct,
						getResources().getString(
								R.string.oper_could_not_be_performed),
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Reads a megabyte count as SystemFunctionsHolder formats it, grouping separators included
	 * (such as "2,524"); 0 when it is not a number.
	 */
	private static int parseMB(String mb) {
		try {
			return NumberFormat.getInstance().parse(mb).intValue();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * Fills every widget once. The SD card and internal memory bars are set directly. All other
	 * widgets get runnables posted to their own views, which run on the UI queue after this method
	 * returns.
	 */
	private void setValues() {
		// Getting values for Card Free Progress Bar
		// and Internal Memory Progress Bar
		double pb_sd_tot = 0.0, pb_sd_avl = 0.0, pb_intmem_tot = 0.0, pb_intmem_avl = 0.0;
		// NumberFormat for usage as input for ProgressBar
		NumberFormat nf_in = NumberFormat.getNumberInstance(Locale.US);
		nf_in.setGroupingUsed(false);
		nf_in.setMaximumFractionDigits(2);
		// Parse dataType numbers
		try {
			pb_sd_tot = nf_in.parse(sysf.getSDCardTotal()).doubleValue();
			pb_sd_avl = nf_in.parse(sysf.getSDCardAvail()).doubleValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			pb_intmem_tot = nf_in.parse(sysf.getInternalMemTotal())
					.doubleValue();
			pb_intmem_avl = nf_in.parse(sysf.getInternalMemAvailable())
					.doubleValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Do calculations here
		int pb_sd_total = (int) (pb_sd_tot * 1024 * 1024);
		int pb_sd_progress = (int) ((pb_sd_tot - pb_sd_avl) * 1024 * 1024);
		int pb_intmem_total = (int) (pb_intmem_tot * 1024 * 1024);
		int pb_intmem_avail = (int) (pb_intmem_avl * 1024 * 1024);

		// readCPUUsage must return a whole number string, or Integer.parseInt throws inside the
		// posted runnable. The bar and the label each take their own reading.
		board_pb_cpu.setMax(100);
		board_pb_cpu.post(new Runnable() {
			public void run() {
				// CPU progress bar and text view percentage
				board_pb_cpu.setProgress(Integer.parseInt(sysf
						.readCPUUsage()));
			}
		});
		board_tv_cpuload.post(new Runnable() {
			public void run() {
				board_tv_cpuload.setText(sysf.readCPUUsage()
						+ " "
						+ getResources().getString(
								R.string.symbol_percent));
			}
		});
		board_pb_batt.setMax(100);
		board_pb_batt.post(new Runnable() {
			public void run() {
				// Battery level Progress Bar and text view
				board_pb_batt.setProgress(sysf.getBatteryLevel());
			}
		});
		board_tv_batt_prog.post(new Runnable() {
			public void run() {
				board_tv_batt_prog.setText(sysf.getBatteryLevel()
						+ " "
						+ getResources().getString(
								R.string.symbol_percent));
			}
		});
		board_tv_batt_stat.post(new Runnable() {
			public void run() {
				// Battery status
				board_tv_batt_stat.setText(sysf.getBatteryStatus());
			}
		});
		// The RAM bar only gets its maximum here, taken from the total in MB. Its progress and the
		// available-RAM label are first set by the MSG_UPDATE_TIMER cycle.
		board_pb_ram.post(new Runnable() {
			public void run() {
				// RAM Progress Bar and text views
				int ram_total = parseMB(sysf.getTotalRAM());
				board_pb_ram.setMax(ram_total);
			}
		});
		board_tv_ram_total.post(new Runnable() {
			public void run() {
				board_tv_ram_total.setText(sysf.getTotalRAM() + " "
						+ getResources().getString(R.string.value_MB));
			}
		});
		// Set values obtained into Progress Bars and Text Views
		// Card Free and Internal Memory Progress Bars and Text Views
		board_pb_sdcard.setMax(pb_sd_total);
		// Max is set before progress because ProgressBar clamps progress to its current max.
		board_pb_sdcard.setProgress(pb_sd_progress);
		board_tv_sdcard_avail.post(new Runnable() {
			public void run() {
				board_tv_sdcard_avail.setText(sysf.getSDCardFree() + " "
						+ getResources().getString(R.string.value_GB));
			}
		});
		board_tv_sdcard_total.post(new Runnable() {
			public void run() {
				// The total label goes through getSDCardOutput, unlike the other sizes, which
				// append the GB string directly.
				board_tv_sdcard_total.setText(sysf
						.getSDCardOutput(sysf.getSDCardTotal()));
			}
		});
		board_pb_intmem.setMax(pb_intmem_total);
		board_pb_intmem.setProgress(pb_intmem_avail);
		board_tv_intmem_avail.post(new Runnable() {
			public void run() {
				board_tv_intmem_avail.setText(sysf
						.getInternalMemAvailable()
						+ " "
						+ getResources().getString(R.string.value_GB));
			}
		});
		board_tv_intmem_total.post(new Runnable() {
			public void run() {
				board_tv_intmem_total.setText(sysf.getInternalMemTotal()
						+ " "
						+ getResources().getString(R.string.value_GB));
			}
		});
		board_tv_uptime.post(new Runnable() {
			public void run() {
				board_tv_uptime.setText(sysf.getUptime());
			}
		});
		// Runs before every runnable posted above, so the loading bar vanishes while those labels
		// still hold their layout text.
		board_loading_pb.setVisibility(View.GONE);
	}

	/**
	 * Runs on the looper of the thread that built it, the main thread when built in onCreate. It
	 * holds the fragment only through a WeakReference. It reaches the handler through the static
	 * timer_handler, so cancelling and requeueing act on the newest instance's handler.
	 */
	public static class BoardInnerHandler extends Handler {
		WeakReference<Board> fragmentRef;

		BoardInnerHandler(Board fragment) {
			fragmentRef = new WeakReference<Board>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {

			// Every branch dereferences theFrag, so the fragment must still be reachable when a
			// message arrives.
			final Board theFrag = fragmentRef.get();
			switch (msg.what) {
			case MSG_STOP_TIMER:
				timer_handler.removeMessages(MSG_UPDATE_TIMER);
				theFrag.board_timer.stop();
				break;
			case MSG_START_TIMER:
				theFrag.board_timer.start(); // start immediately
				// and proceed with MSG_UPDATE_TIMER cycle
				timer_handler.sendEmptyMessage(MSG_UPDATE_TIMER);
				break;

			// Each cycle posts view refreshes with delays of 1, 2 or 3 seconds and requeues itself
			// after 1000 ms, so cycles overlap. A 3000 ms battery update from cycle n runs after
			// cycles n+1 and n+2 have started. Each runnable checks isAdded and does nothing once
			// the fragment is detached.
			case MSG_UPDATE_TIMER:
				theFrag.board_pb_cpu.postDelayed(new Runnable() {
					public void run() {
						if (theFrag.isAdded()) {
							int cpu_temp = Integer.parseInt(theFrag.sysf
									.readCPUUsage());
							theFrag.board_pb_cpu.setProgress(cpu_temp);
							NumberFormat nf = NumberFormat.getNumberInstance();
							theFrag.board_tv_cpuload.setText(nf.format(cpu_temp)
									+ " "
									+ theFrag.getResources().getString(
											R.string.symbol_percent));
						}
					}
				}, 1000);
				theFrag.board_pb_batt.postDelayed(new Runnable() {
					public void run() {
						if (theFrag.isAdded()) {
							theFrag.board_pb_batt.setProgress(theFrag.sysf
									.getBatteryLevel());
						}
					}
				}, 3000);
				theFrag.board_tv_batt_prog.postDelayed(new Runnable() {
					public void run() {
						if (theFrag.isAdded()) {
							theFrag.board_tv_batt_prog
									.setText(theFrag.sysf.getBatteryLevel()
											+ " "
											+ theFrag
													.getResources()
													.getString(
															R.string.symbol_percent));
						}
					}
				}, 3000);
				theFrag.board_tv_batt_stat.postDelayed(new Runnable() {
					public void run() {
						if (theFrag.isAdded()) {
							theFrag.board_tv_batt_stat.setText(theFrag.sysf
									.getBatteryStatus());
						}
					}
				}, 3000);
				theFrag.board_pb_ram.postDelayed(new Runnable() {
					public void run() {
						if (theFrag.isAdded()) {
							int ram = parseMB(theFrag.sysf
									.getAvailableMem());
							int total_ram = parseMB(theFrag.sysf
									.getTotalRAM());
							// Bar and label show RAM in use. With a total of 2048 and 512
							// available, progress is 1536, and the default-locale label reads, for
							// example, "1,536 MB".
							theFrag.board_pb_ram.setProgress(total_ram
									- ram);
							NumberFormat nf = NumberFormat.getNumberInstance();
							theFrag.board_tv_ram_avail.setText(nf
									.format(total_ram - ram)
									+ " "
									+ theFrag.getResources().getString(
											R.string.value_MB));
						}
					}
				}, 1000);
				theFrag.board_tv_sdcard_avail.postDelayed(new Runnable() {
					public void run() {
						if (theFrag.isAdded()) {
							theFrag.board_tv_sdcard_avail
									.setText(theFrag.sysf.getSDCardFree()
											+ " "
											+ theFrag
													.getResources()
													.getString(
															R.string.value_GB));
						}
					}
				}, 2000);
				theFrag.board_tv_intmem_avail.postDelayed(new Runnable() {
					public void run() {
						if (theFrag.isAdded()) {
							theFrag.board_tv_intmem_avail
									.setText(theFrag.sysf
											.getInternalMemAvailable()
											+ " "
											+ theFrag
													.getResources()
													.getString(
															R.string.value_GB));
						}
					}
				}, 2000);
				theFrag.board_tv_uptime.postDelayed(new Runnable() {
					public void run() {
						if (theFrag.isAdded()) {
							theFrag.board_tv_uptime.setText(theFrag.sysf
									.getUptime());
						}
					}
				}, 1000);
				theFrag.board_device_ip.postDelayed(new Runnable() {
					public void run() {
						if (theFrag.isAdded()) {
							theFrag.board_device_ip.setText(theFrag.sysf
									.getDeviceIPAddress());
						}
					}
				}, 3000);
				theFrag.board_traffic_stats.postDelayed(new Runnable() {
					public void run() {
						if (theFrag.isAdded()) {
							// The traffic string is parsed as HTML, so tags in it render as
							// formatting.
							theFrag.board_traffic_stats.setText(Html.fromHtml(theFrag.sysf.getTrafficStats()));
						}
					}
				}, 2000);
				// send next message to handler with delay of REFRESH_RATE
				timer_handler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER,
						REFRESH_RATE);
				break;
			}

			super.handleMessage(msg);
		}

	}

	/**
	 * Codes matched against msg.what in BoardInnerHandler.handleMessage.
	 */
	public static final int MSG_START_TIMER = 0;
	public static final int MSG_STOP_TIMER = 1;
	public static final int MSG_UPDATE_TIMER = 2;

	/**
	 * Milliseconds between MSG_UPDATE_TIMER cycles.
	 */
	static final int REFRESH_RATE = 1000;

	private FragmentActivity fragmentAct;
	SystemFunctionsHolder sysf;

	private StopWatch board_timer;
	/**
	 * Static, so it is shared by all Board instances and reassigned in each onCreate.
	 */
	public static BoardInnerHandler timer_handler;

	ProgressBar board_pb_cpu, board_pb_batt, board_pb_ram;
	private ProgressBar board_pb_sdcard, board_pb_intmem;

	TextView board_tv_cpuload, board_tv_batt_prog, board_tv_batt_stat,
			board_tv_ram_avail;
	/**
	 * board_device_ip, like board_traffic_stats, is set only by the update cycle, so both keep
	 * their layout text until the first MSG_UPDATE_TIMER runs.
	 */
	TextView board_tv_sdcard_avail, board_tv_intmem_avail, board_tv_uptime,
			board_device_ip;
	private TextView board_tv_ram_total, board_tv_sdcard_total,
			board_tv_intmem_total;
	TextView board_traffic_stats;

	/**
	 * Root of the inflated layout; onStart posts setValues through it.
	 */
	private RelativeLayout relativeLayout;
	/**
	 * Stays visible until the synchronous part of setValues finishes.
	 */
	private ProgressBar board_loading_pb;

}
