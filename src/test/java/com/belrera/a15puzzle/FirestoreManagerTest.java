package com.belrera.a15puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrera.a15puzzle.SettingsManager.GameMode;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FirestoreManager's rules: the world statistics document is created by the first result and updated by
 * later ones; the listener hears once what the world bests are now.
 */
public class FirestoreManagerTest extends AppDriver
{
	private final List<StatisticsManager.WorldStatistics> m_heard = new ArrayList<>();

	// the first World Cup result of a day creates that day's document, averages seeded by the size's coefficients
	@Test
	public void firstResultCreatesTheDocument()
	{
		launch();
		SettingsManager.getInstance().m_worldCupSelectedDate.setTime(new GregorianCalendar(2022, Calendar.JANUARY, 5).getTime());
		FirestoreManager.getInstance().updateStatistics(GameMode.WorldCup, 4, 20.0f, 50, m_heard::add);
		idle();

		Map<String, Object> document = FirebaseFirestore.m_documents.get("world_cup_statistics_database/2022-01-05");
		assertEquals(20.0 * 12.3846f, (Double) document.get("average_time"), 1e-9);
		assertEquals(20.0, (Double) document.get("best_time"), 0.0);
		assertEquals(50.0 * 4.928f, (Double) document.get("average_moves"), 1e-9);
		assertEquals(50L, document.get("best_moves"));
		assertEquals(1L, document.get("total_solutions"));

		assertEquals(1, m_heard.size());
		assertTrue(m_heard.get(0).m_successful);
		assertEquals(20.0, m_heard.get(0).m_bestTime, 0.0);
		assertEquals(50, m_heard.get(0).m_bestMoves);
	}

	// a later result updates the running averages and the count, and a best only where it beats it
	@Test
	public void laterResultUpdatesTheDocument()
	{
		launch();
		Map<String, Object> stored = new HashMap<>();
		stored.put("average_time", 30.0);
		stored.put("best_time", 10.0);
		stored.put("average_moves", 100.0);
		stored.put("best_moves", 40L);
		stored.put("total_solutions", 3L);
		FirebaseFirestore.m_documents.put("statistics_database/mode_0_size_4", stored);

		FirestoreManager.getInstance().updateStatistics(GameMode.Classic, 4, 20.0f, 30, m_heard::add);
		idle();

		Map<String, Object> document = FirebaseFirestore.m_documents.get("statistics_database/mode_0_size_4");
		assertEquals(27.5, (Double) document.get("average_time"), 1e-9);
		assertEquals(10.0, (Double) document.get("best_time"), 0.0);
		assertEquals(82.5, (Double) document.get("average_moves"), 1e-9);
		assertEquals(30L, document.get("best_moves"));
		assertEquals(4L, document.get("total_solutions"));

		assertEquals(1, m_heard.size());
		StatisticsManager.WorldStatistics heard = m_heard.get(0);
		assertTrue(heard.m_successful);
		assertEquals(10.0, heard.m_bestTime, 0.0);
		assertEquals(30, heard.m_bestMoves);
		assertEquals(20.0, heard.m_time, 0.0);
		assertEquals(30, heard.m_moves);
	}
}
