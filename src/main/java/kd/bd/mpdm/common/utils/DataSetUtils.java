/*
 * Builds Algo DataSets from row sources and turns rows back into plain Object[] iterators.
 * getInputs scans one column of a source DataSet, optionally filtered by a Predicate, and gathers
 * distinct values into batches of at most DEFAULT_BATCH_SIZE. It hands each batch to a
 * caller-supplied factory that builds an Input, and batchCreateByInput joins those Inputs into one
 * DataSet. newRowMeta extends a schema with extra fields, and the iterator adapters convert one
 * row per next() call.
 */
package kd.bd.mpdm.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;
import kd.bos.algo.input.EmptyInput;
import kd.bos.algox.RowX;

public class DataSetUtils {

	private static final int DEFAULT_BATCH_SIZE = 5000;

	public static DataSet createByIterator(Iterator<Object[]> iterator, RowMeta rowMeta) {
		return Algo.create("createByIterator").createDataSet(iterator, rowMeta);
	}

	public static DataSet batchCreateByInput(DataSet sourceDataSet, String columnName,
			Function<Collection<Object>, Input> inputCreator) {
		return Algo.create("batchCreateByInput").createDataSet(getInputs(sourceDataSet, columnName, inputCreator));
	}

	public static DataSet batchCreateByInput(DataSet sourceDataSet, String columnName,
			Predicate<Row> predicate ,Function<Collection<Object>, Input> inputCreator) {
		Input[] inputs = getInputs(sourceDataSet, columnName, predicate,inputCreator);
		if (inputs.length == 0) {
			// With no matching rows there would be no Input at all, so a single empty Input with
			// zero fields is used and a DataSet is still produced.
			inputs = new Input[] { new EmptyInput(new RowMeta(new Field[0])) };
		}
		return Algo.create("batchCreateByInput").createDataSet(inputs);
	}

	public static Input[] getInputs(DataSet sourceDataSet, String columnName,
			Function<Collection<Object>, Input> inputCreator) {
		return getInputs(sourceDataSet, columnName,null, inputCreator);
	}

	public static Input[] getInputs(DataSet sourceDataSet, String columnName,
			Predicate<Row> predicate,Function<Collection<Object>, Input> inputCreator) {
		// Values go into a set, so duplicates count once, and a batch is flushed when its distinct
		// count reaches 5000; 12,000 distinct values give batches of 5000, 5000 and 2000, so three
		// Inputs.
		Set<Object> columnValues = new HashSet<>(16);
		List<Input> inputs = new ArrayList<>(10);
		int index = sourceDataSet.getRowMeta().getFieldIndex(columnName);
		// Rows are read from a copy of the source DataSet, not from the source itself.
		for (Row row : sourceDataSet.copy()) {
			if (predicate != null && !predicate.test(row)) {
				continue;
			}
			columnValues.add(row.get(index));
			if (columnValues.size() == DEFAULT_BATCH_SIZE) {
				// The full batch is copied into a new list before the set is cleared and reused
				// for the next batch.
				inputs.add(inputCreator.apply((new ArrayList<>(columnValues))));
				columnValues.clear();
			}
		}
		// Any partial batch left over becomes the last Input; an empty source, or one where every
		// row fails the predicate, yields an empty array.
		if (!columnValues.isEmpty()) {
			inputs.add(inputCreator.apply((columnValues)));
		}
		return inputs.toArray(new Input[0]);
	}

	public static RowMeta newRowMeta(RowMeta srcRowMeta, Field... fields) {
		Objects.requireNonNull(fields, "fields");
		Objects.requireNonNull(srcRowMeta, "srcRowMeta");
		int srcFieldLength = srcRowMeta.getFieldCount();
		Field[] src = srcRowMeta.getFields();
		// Source fields keep their positions and the new fields follow them, so 3 source fields
		// plus 2 new ones give 5, with the new ones at indexes 3 and 4.
		Field[] dest = new Field[srcFieldLength + fields.length];
		System.arraycopy(src, 0, dest, 0, srcFieldLength);
		System.arraycopy(fields, 0, dest, srcFieldLength, fields.length);
		return new RowMeta(dest);
	}

	public static Iterator<Object[]> toIterator(Iterable<RowX> iterable) {
		Iterator<RowX> iterator = iterable.iterator();
		// Nothing is read ahead, since each row is converted only when next() is called.
		return new Iterator<Object[]>() {

			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public Object[] next() {
				return iterator.next().values();
			}
		};
	}

	public static Iterator<Object[]> toIterator(DataSet sourceDataSet) {
		Iterator<Row> iterator = sourceDataSet.iterator();
		return new Iterator<Object[]>() {
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public Object[] next() {
				return RowUtil.toArray(iterator.next());
			}
		};
	}

	public static Iterator<Object[]> wrapIterator(Iterator<Row> iterator){
		return new Iterator<Object[]>() {
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public Object[] next() {
				return RowUtil.toArray(iterator.next());
			}
		};
	}

}
