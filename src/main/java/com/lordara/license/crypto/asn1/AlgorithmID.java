/*
 * Defines the AlgorithmIdentifier pairing of an object identifier and an optional ASN.1 parameter,
 * plus a fixed set of shared instances built when the class loads. Each shared instance gets three
 * strings, an OID, a name and an implementation name, from decodeString, which rebuilds text from
 * the short table at the top of the class. Implementation names go into a static Hashtable keyed
 * by ObjectID, so getImplementationName on any instance whose OID matches a registered key returns
 * that name. Instances can also be parsed from an ASN1 tree or a DER stream and turned back into a
 * SEQUENCE with toASN1.
 */
package com.lordara.license.crypto.asn1;

import com.lordara.license.crypto.CryptoException;

import java.io.IOException;
import java.util.Hashtable;

/**
 * AlgorithmID 객체는 알고리즘의 OID와 매개변수를 알고리즘 식별자 형태로 표현하기 위한 것이다.
 * AlgorithmID는 다음과 같이 정의된다.
 * 
<pre>
    AlgorithmIdentifier ::= SEQUENCE {
	        algorithm			OBJECT IDENTIFIER,
	        parameter			ANY DEFINED BY algorithm OPTIONAL
	}
</pre> 
 *
 */
public class AlgorithmID implements ASN1Structure {
    /**
     * Each entry after the first character of a string is stored as a step plus 693, which
     * decodeString subtracts back out. The array must be declared before every static AlgorithmID
     * field, because static initializers run in textual order and those fields read it through
     * decodeString.
     */
    private static final short[] stringData = {
        18, 66, 42, 83, -17295, -2835, 4953, 2061, 16573, -10623, 1073, 11638, 679, 696, 711, 711, 704, 681, 666, 684, 678, 705, 738, 683, 661, 694,
        707, 697, 653, 736, 719, 713, 637, 731, 704, 680, 693, 701, 685, 702, 699, 679, 696, 743, 679, 704, 681, 666, 684, 675, 740, 706, 683,
        661, 694, 707, 655, 715, 692, 694, 678, 678, 688, 715, 691, 692, 674, 726, 688, 685, 709, 663, 720, 710, 696, 693, 698, 698, 686, 679,
        696, 743, 679, 704, 681, 672, 682, 686, 725, 706, 683, 645, 689, 711, 732, 704, 659, 678, 676, 688, 715, 692, 694, 694, 675, 678, 678,
        15201, -20479, 11085, -7991, 5201, 15649, -13795, 1261, 14613, -14369, 32, -3384, 721, 20479, 711, 688, 661, 696, 676, 726, 736, 688,
        701, 696, 684, 704, 681, 698, 657, 688, 657, -11435, -1670, 676, 15201, -14245, -92, -3384, 721, 20479, 679, 696, 711, 711, 704, 681,
        672, 682, 686, 693, 738, 683, 676, 679, 693, 692, 690, 698, 688, 696, 696, 687, 702, 684, 697, 689, 696, 690, 698, 679, 696, 711, 711,
        704, 681, 672, 682, 686, 677, 709, 738, 683, 676, 679, 693, 692, 713, 679, 696, 743, 679, 704, 681, 672, 682, 686, 677, 741, 706, 683,
        676, 679, 693, 692, 670, 715, 692, 694, 671, 731, 681, 694, 707, 657, 713, 692, 694, 673, 726, 688, 685, 709, 663, 720, 710, 696, 693,
        698, 698, 686, 690, 698, 688, 696, 696, 687, 702, 684, 697, 689, 696, 690, 696, 691, 711, 694, 662, 685, 715, 692, 694, 682, 686, 677,
        763, 679, 704, 681, 671, 694, 675, 660, 730, 734, 682, 708, 700, 684, 697, 682, 699, 692, 690, 697, 689, 699, 690, 692, 691, 697, 691,
        693, 693, 693, 697, 687, 696, 690, 696, 697, 686, 711, 659, 698, 687, 691, 711, 694, 662, 687, 713, 692, 694, 673, 726, 688, 685, 709,
        663, 720, 710, 696, 693, 698, 698, 686, 689, 700, 686, 703, 683, 696, 690, 696, 679, 696, 711, 711, 704, 681, 666, 684, 675, 708, 738,
        683, 661, 694, 707, 690, 697, 689, 703, 689, 689, 691, 696, 693, 695, 695, 692, 698, 682, 696, 690, 696, 690, 696, 690, 697, 689, 703,
        689, 689, 691, 696, 693, 695, 695, 692, 698, 682, 696, 690, 696, 690, 697, 690, 697, 689, 703, 689, 689, 691, 696, 693, 695, 695, 692,
        698, 682, 696, 690, 696, 690, 700, 690, 697, 689, 703, 689, 689, 691, 696, 693, 695, 695, 692, 698, 682, 696, 690, 700, 686, 696, 690,
        697, 689, 703, 689, 689, 691, 696, 693, 695, 695, 692, 698, 682, 696, 690, 696, 690, 699, 690, 697, 689, 703, 689, 689, 691, 696, 693,
        695, 695, 692, 698, 682, 696, 690, 700, 686, 698, 679, 696, 743, 679, 704, 681, 672, 682, 686, 677, 741, 706, 683, 676, 679, 693, 692,
        670, 715, 692, 694, 684, 675, 762, 679, 704, 681, 671, 694, 675, 660, 730, 734, 682, 708, 700, 684, 697, 682, 699, 692, 685, 694, 708,
        675, 684, 675, 694, 675, 660, 730, 734, 682, 708, 700, 684, 697, 682, 699, 692, 684, 677, 684, 678, 697, 690, 697, 689, 699, 690, 692,
        691, 697, 691, 693, 693, 693, 697, 687, 696, 695, 688, 696, 690, 700, 690, 697, 689, 699, 690, 692, 691, 697, 691, 693, 693, 693, 697,
        687, 696, 690, 696, 690, 697, 689, 699, 690, 692, 691, 697, 691, 693, 693, 693, 697, 687, 696, 690, 697, 682, 686, 679, 693, 692, 672,
        713, 692, 694, 673, 726, 688, 685, 709, 663, 720, 710, 696, 693, 698, 698, 686, 690, 697, 689, 699, 690, 692, 691, 697, 691, 693, 693,
        693, 697, 687, 696, 690, 699, 708, 675, 747, 679, 704, 681, 672, 682, 686, 690, 697, 689, 703, 689, 689, 691, 696, 693, 695, 695, 692,
        698, 682, 696, 690, 696, 694, 689, 696, 690, 698, 708, 675, 679, 696, 711, 711, 704, 681, 672, 682, 686, 693, 738, 683, 644, 710, 694,
        707, 679, 696, 711, 711, 704, 681, 672, 682, 686, 677, 709, 738, 683, 676, 679, 693, 692, 690, 697, 689, 703, 689, 689, 691, 696, 693,
        695, 695, 692, 698, 682, 696, 690, 696, 694, 689, 696, 690, 701, 679, 696, 743, 679, 704, 681, 672, 682, 686, 725, 706, 683, 644, 717,
        719, 713, 656, 723, 684, 700, 689, 686, 660, 694, 707, 655, 715, 692, 694, 685, 694, 708, 675, 747, 679, 704, 681, 672, 682, 686, 677,
        690, 697, 689, 703, 689, 689, 691, 696, 693, 695, 695, 692, 698, 682, 698, 688, 702, 708, 675, 747, 679, 704, 681, 672, 682, 686, 677,
        690, 697, 689, 699, 690, 692, 691, 697, 691, 693, 693, 693, 697, 687, 696, 690, 696, 697, 686, 696, 679, 696, 743, 679, 704, 681, 666,
        684, 678, 737, 706, 683, 661, 694, 707, 655, 715, 692, 694, -5559, 3969, 4769, 14653, -17287, -2835, 4953, 2061, 16573, -16502, 7160, 721,
        11393, -14151, -2583, 18814, 684, 678, 727, 711, 704, 681, 671, 694, 675, 660, 730, 734, 682, 708, 700, 684, 697, 682, 699, 692, 690,
        698, 688, 696, 696, 687, 698, 688, 697, 689, 702, 690, 697, 689, 703, 689, 689, 691, 696, 693, 695, 695, 692, 698, 682, 698, 688, 697,
        690, 697, 689, 703, 689, 689, 691, 696, 693, 695, 695, 692, 698, 682, 698, 688, 699, 690, 698, 688, 696, 696, 687, 698, 688, 697, 689,
        696, 695, 690, 697, 689, 699, 690, 692, 691, 697, 691, 693, 693, 693, 697, 687, 696, 690, 703, 690, 697, 689, 699, 690, 692, 691, 697,
        691, 693, 693, 693, 697, 687, 696, 690, 704, 690, 698, 688, 696, 696, 687, 698, 688, 697, 689, 696, 694, 679, 696, 711, 711, 704, 681,
        661, 686, 711, 659, 698, 687, 710, 738, 683, 676, 679, 693, 692, 684, 675, 762, 679, 704, 681, 671, 694, 675, 679, 696, 743, 679, 704,
        681, 661, 686, 711, 659, 698, 687, 742, 706, 683, 676, 679, 693, 692, 670, 715, 692, 694, 682, 686, 677, 763, 679, 704, 681, 658, 732,
        656, 719, 705, 681, 704, 678, 676, 690, 713, 692, 694, 673, 726, 688, 685, 709, 663, 720, 710, 696, 693, 698, 698, 686, 679, 693, 692,
        670, 715, 692, 694, 690, 698, 688, 696, 696, 687, 698, 688, 697, 689, 697, 700, 690, 698, 688, 696, 696, 687, 698, 688, 697, 689, 697,
        698, 690, 698, 688, 696, 696, 687, 698, 688, 697, 689, 697, 697, 679, 696, 743, 679, 704, 681, 672, 682, 686, 725, 706, 683, 676, 679,
        693, 692, 670, 715, 692, 694, 682, 686, 677, 763, 679, 704, 681, 671, 694, 675, 679, 696, 711, 711, 704, 681, 672, 682, 686, 693, 738,
        683, 645, 689, 711, 732, 704, 659, 678, 676, 732, 656, 719, 705, 681, 704, 690, 697, 689, 703, 689, 689, 691, 696, 693, 695, 695, 691,
        693, 688, 702, 684, 701, 693, 685, 696, 692, 685, 694, 708, 675, 747, 679, 704, 681, 661, 686, 711, 659, 698, 687, 694, 707, 655, 715,
        692, 694, 690, 697, 689, 703, 689, 689, 691, 696, 693, 695, 695, 692, 698, 682, 697, 689, 697, 694, 707, 711, 692, 694, 639, 713, 692,
        694, 673, 726, 688, 685, 709, 663, 720, 710, 696, 693, 698, 698, 686, 690, 697, 689, 703, 689, 689, 691, 696, 693, 695, 695, 692, 698,
        682, 697, 689, 699, 690, 697, 689, 703, 689, 689, 691, 696, 693, 695, 695, 692, 698, 682, 697, 689, 700, 678, 676, 688, 715, 692, 694,
        690, 697, 689, 703, 689, 689, 691, 696, 693, 695, 695, 692, 698, 682, 696, 690, 698, 688, 696, 684, 678, 759, 679, 704, 681, 671, 694,
        675, 732, 656, 719, 705, 681, 704, 672, 711, 704, 681, 672, 682, 686, 677, 694, 707, 655, 717, 692, 694, 675, 687, 715, 692, 694};
    /**
     * Several static instances compute decodeString arguments from this value, so it must keep its
     * place ahead of them; moved below them it would still read 0 when they are built.
     */
    private static int mask = 242;
    /**
     * Shared by every instance and filled only by the three-string constructor, so it must be
     * initialized before the static instances below that call that constructor.
     */
    private static Hashtable implementationNames = new Hashtable();

    /**
     * Null until set, or replaced with an ASN.1 NULL by toASN1; equals and hashCode ignore it.
     */
    private ASN1 parameter;
    /**
     * The only field that equals and hashCode compare; getName, getOID and toString call into it
     * directly.
     */
    private ObjectID algorithm;

    /**
     * Each static instance passes decodeString results as OID, name and implementation name; for
     * example decodeString(9, 10, 1250) makes a 30 - 10 = 20 character string whose steps come
     * from table indices 1255 through 1273.
     */
    public static AlgorithmID dhKeyAgreement =
	    new AlgorithmID(
		            decodeString(9, 10, 1250),
		            decodeString(28, 15, 22),
		            decodeString(28, 28, 519));

    /**
     * Here the arguments are computed: stringData[2] is 42 and mask & 0x1c is 242 & 28 = 16, so
     * the name has 30 - 16 = 14 characters with a start offset of 16 | 486 = 502, and mask & 0x16f
     * is 98, giving a 3 character implementation name.
     */
    public static AlgorithmID rsaEncryption =
	    new AlgorithmID(
							decodeString(9, 10, 341),
							decodeString(stringData[2], mask & 0x1c, (mask & 0x1c) | 0x1e6),
							decodeString(stringData[2], 27, mask & 0x16f));

    public static AlgorithmID md2WithRSAEncryption =
	    new AlgorithmID(
		            decodeString(9, 10, 360),
		            decodeString(37, 9, 476),
		            decodeString(37, 20, 966));
    public static AlgorithmID md5WithRSAEncryption =
	    new AlgorithmID(
		            decodeString(9, 10, 417),
		            decodeString(37, 9, 824),
		            decodeString(37, 20, 1269));
    /**
     * stringData[2] + 1 is 43, and 43 & 0x1c is 8, so the name is 22 characters long with start
     * offset 8 | 0xf5 = 253; stringData[0] + 1 is 19, giving an 11 character implementation name.
     */
    public static AlgorithmID sha1WithRSAEncryption =
	    new AlgorithmID(
		            decodeString(9, 10, 379),
		            decodeString(stringData[2] + 1, (stringData[2] + 1) & 0x1c, ((stringData[2] + 1) & 0x1c) | 0xf5),
		            decodeString(stringData[2] + 1, stringData[0] + 1 , 1094));
    /**
     * Same name and implementation arguments as the previous field with a 13 character OID
     * (stringData[0] - 1 is 17), so the same implementation string is registered under a second
     * ObjectID key.
     */
    public static AlgorithmID shaWithRSAEncryption =
	    new AlgorithmID(
		            decodeString(9, stringData[0] - 1, 1038),
		            decodeString(stringData[2] + 1, (stringData[2] + 1) & 0x1c, ((stringData[2] + 1) & 0x1c) | 0xf5),
		            decodeString(stringData[2] + 1, stringData[0] + 1 , 1094));
    /**
     * The start offset for the last two strings is itself read from the table at index 663 rather
     * than written as a literal.
     */
    public static AlgorithmID dsa =
	    new AlgorithmID(
		            decodeString(9, stringData[0] - 1, 935),
		            decodeString(28, 27, stringData[663]),
		            decodeString(28, 27, stringData[663]));
    public static AlgorithmID dsaWithSHA =
	    new AlgorithmID(
		            decodeString(9, stringData[0] - 1, stringData[0] - 1 | 0x368),
		            decodeString(28, 20, 613),
		            decodeString(28, 27, stringData[663]));
    public static AlgorithmID dsaWithSHA1 =
	    new AlgorithmID(
		            decodeString(9, stringData[0] - 1, 1050),
		            decodeString(28, stringData[0] + 1, stringData[1276]),
		            decodeString(28, 27, stringData[663]));
    public static AlgorithmID kcdsa =
	    new AlgorithmID(decodeString(9, 12, 540),
		            decodeString(35, 25, 496),
		            decodeString(35, 25, 496));
    public static AlgorithmID kcdsaWithHAS160 = 
	    new AlgorithmID(
		            decodeString(9, 12, 901),
		            decodeString(35, 15, 1151),
		            decodeString(35, 15, 1151));
    public static AlgorithmID kcdsaWithSHA1 =
	    new AlgorithmID(
		            decodeString(9, 12, 918),
		            decodeString(35, 17, stringData[269]),
		            decodeString(35, 17, stringData[269]));
    public static AlgorithmID pbeWithMD2AndDES_CBC =
	    new AlgorithmID(
		            decodeString(9, 10, 398),
		            decodeString(40, 10, 36),
		            decodeString(40, 14, 326));
    public static AlgorithmID pbeWithMD5AndDES_CBC =
	    new AlgorithmID(
		            decodeString(9, 10, 436),
		            decodeString(40, 10, 789),
		            decodeString(40, 14, 7));
    public static AlgorithmID pbeWithHAS160AndSEED_CBC =
	    new AlgorithmID (
		            decodeString(9, 9, 520),
		            decodeString(40, 6, 975),
		            decodeString(40, 10, 947));
    public static AlgorithmID pbeWithSHA1AndSEED_CBC =
	    new AlgorithmID (
		            decodeString(9, 11, 274),
		            decodeString(40, 8, 455),
		            decodeString(40, 12, stringData[253]));
    public static AlgorithmID pbeWithSHAAndSEED_CBC =
	    new AlgorithmID (
		            decodeString(9, 11, 274),
		            decodeString(40, 9, stringData[10] + 1),
		            decodeString(40, 13, 142));

    public static AlgorithmID pbeWithSHA1AndSEED_CBC_SG =
	    new AlgorithmID(
		            decodeString(9, 9, 769),
		            decodeString(40, 5, 189),
		            decodeString(40, 11, 171));

    public static AlgorithmID pbeWithSHAAnd3_KeyTripleDES_CBC =
	    new AlgorithmID(
		            decodeString(9, 7, 622),
		            decodeString(40, 0, stringData[37]),
		            decodeString(40, 13, stringData[91] + 1));
    public static AlgorithmID pbeWithSHAAnd40BitRC2_CBC =
	    new AlgorithmID(
		            decodeString(9, 7, stringData[12]),
		            decodeString(40, 5, 74),
		            decodeString(40, 9, 1104));
    /**
     * The name and implementation arguments match the third argument of rsaEncryption, so both
     * resolve to the same implementation string.
     */
    public static AlgorithmID rsa =
	    new AlgorithmID(
		            decodeString(10, 21, 318),
		            decodeString(stringData[2], 27, (mask & 0x16f)),
		            decodeString(stringData[2], 27, (mask & 0x16f)));
    public static AlgorithmID elgamal =
	    new AlgorithmID(
		            decodeString(9, (mask & 0x1c), 232),
		            decodeString(29, 23, 1124),
		            decodeString(29, 23, 1124));
    public static AlgorithmID elgamalWithSHA1 =
	    new AlgorithmID(
		            decodeString(9, (mask & 0x1c), (mask & 0x1c) | 0x8e),
		            decodeString(29, 15, (mask | 0x40c)),
		            decodeString(stringData[2] + 1, 15, 998));
    public static AlgorithmID rc2_CBC =
	    new AlgorithmID(
		            decodeString(9, 12, 855),
		            decodeString(stringData[2], 23, 1244),
		            decodeString(stringData[2], stringData[2] >>> 2, 1012));
    public static AlgorithmID rc4 =
	    new AlgorithmID(
		            decodeString(9, 12, 872),
		            decodeString(stringData[2], 27, 100),
		            decodeString(stringData[2], stringData[2] >>> 2, 55));
    public static AlgorithmID des_EDE3_CBC =
	    new AlgorithmID(
		            decodeString(9, 12, stringData[992]),
		            decodeString(28, stringData[0], 1292),
		            decodeString(28, 7, 1188));
    public static AlgorithmID des_CBC =
	    new AlgorithmID(
		            decodeString(9, stringData[0], 844),
		            decodeString(28, 23, 1165),
		            decodeString(28, 10, 213));
    public static AlgorithmID cast5_CBC =
	    new AlgorithmID(
		            decodeString(9, 8, 1130),
		            decodeString(27, 21, 245),
		            decodeString(27, 8, 297));
    public static AlgorithmID seed_CBC =
	    new AlgorithmID(
		            decodeString(9, 12, 596),
		            decodeString(stringData[2] + 1, 22, 1031),
		            decodeString(stringData[2] + 1, (stringData[2] + 1) & 0x1d, 576));
    public static AlgorithmID has160 =
	    new AlgorithmID(
		            decodeString(9, 12, 557),
		            decodeString(stringData[117], 24, 292),
		            decodeString(stringData[117], 24, 292));
    public static AlgorithmID md2 =
	    new AlgorithmID(
		            decodeString(9, 12, 1171),
		            decodeString(37, 27, 500),
		            decodeString(37, 27, 500));
    /**
     * The null implementation name means the constructor stores nothing in implementationNames for
     * this OID, so getImplementationName on it throws unless another instance registered an equal
     * ObjectID.
     */
    public static AlgorithmID md4 =
	    new AlgorithmID(
		            decodeString(9, 12, 1210),
		            decodeString(37, 27, 515),
		            null);
    public static AlgorithmID md5 =
	    new AlgorithmID(
		            decodeString(9, 12, 1227),
		            decodeString(37, 27, 517),
		            decodeString(37, 27, 517));
    public static AlgorithmID sha = new AlgorithmID(
			            decodeString(9, stringData[0] - 1, 1062),
		            decodeString(stringData[2] + 1, 27, 574),
		            decodeString(stringData[2] + 1, 27, 574));
    /**
     * An alias for the same object, so sha1 == sha holds and no second registration takes place.
     */
    public static AlgorithmID sha1 = sha;

    /**
     * AlgorithmID 객체를 생성한다.
     */
    public AlgorithmID() {
	algorithm = null;
	parameter = null;
    }

    /**
     * 주어진 {@link ASN1} 구조로 부터 AlgorithmID 객체를 생성한다.
     * 
     * @param asn
     *            ASN.1 구조의 알고리즘 식별자 객체를 생성할 수 있는 ASN1 객체
     * @exception ASN1Exception
     *                ASN1 구조가 잘 못된 경우.
     */
    public AlgorithmID(ASN1 asn) throws ASN1Exception {
	// Unlike the three-string constructor, this path registers no implementation name; it only
	// fills the two fields from the tree.
	decode(asn);
    }

    /**
     * 주어진 {@link DERInputStream}으로 부터 AlgorithmID 객체를 생성한다.
     * 
     * @param stream
     *            ASN.1 구조의 알고리즘 식별자 객체를 생성할 수 있는 {@link DERInputStream}객체
     * @exception IOException
     *                DER 인코딩의 문제로 해석이 되지 못한 경우.
     */
    public AlgorithmID(DERInputStream stream) throws IOException {
	// The stream returned by readSequence is read in order: first the OID, then whatever follows
	// becomes the parameter.
	DERInputStream in = stream.readSequence();

	algorithm = in.readOid();
	try {
	    // Whatever element follows the OID in the sequence becomes the parameter, including an
	    // ASN.1 NULL.
	    parameter = new DERCoder().decode(in);
	} catch (ASN1Exception e) {
	    // The ASN1Exception is wrapped so that this constructor only declares IOException; its
	    // message text comes from decodeString with a length of 30 - 13 = 17 characters.
	    throw new IOException(decodeString(-15068, 13, 808));
	}
    }

    /**
     * 주어진 정보로 AlgorithmID 객체를 생성한다.
     * 
     * @param oid
     *            알고리즘의 OID
     * @param param
     *            알고리즘의 매개 변수
     */
    public AlgorithmID(ObjectID oid, ASN1 param) {
	algorithm = oid;
	parameter = param;
    }

    /**
     * 주어진 정보로 AlgorithmID 객체를 생성한다.
     * 
     * @param oid
     *            알고리즘의 OID
     * @param name
     *            알고리즘의 이름
     * @param implName
     *            계산에 사용되는 알고리즘 구현 객체의 이름
     */
    public AlgorithmID(String oid, String name, String implName) {
	// The name is passed into ObjectID along with the OID, so getName later returns it through
	// algorithm.
	algorithm = new ObjectID(oid, name);
	// Only non-null names are stored, because Hashtable rejects null values; a later instance with
	// an equal ObjectID key replaces the earlier name.
	if (implName != null) {
	    implementationNames.put(algorithm, implName);
	}
	parameter = null;
    }
    
    /**
     * stringData에 저장된 값들과 주어진 값을 이용해 문자열을 복원한다.
     */
    private static String decodeString(int k, int m, int p) {
        // Rebuilds a string of 30 - m characters: the first is the code k + 40, and each later one
        // adds the next table step, read from index p + 5 onward, minus 693.
        short[] array = AlgorithmID.stringData;
        // m must be below 30, since m = 30 leaves a zero-length buffer that the first store at
        // index 0 overruns, and a larger m makes the array size negative.
        int maxIndex = 30 - m;
        int ch = k + 40;
        // idx is pre-incremented before each read, so the first step comes from p + 5 and the last
        // from p + 4 + (maxIndex - 1); that last index must stay inside stringData.
        int idx = p + 4;
        char[] retVal = new char[maxIndex];
        int i = 0;
        if(array == null) {
          ch = maxIndex + ch - 693;
          i = 0;
        }
        while(true) {
          // The current character is stored before the length check, so a one character string
          // returns without reading the table at all.
          int next = i + 1;
          retVal[i] = (char) ch;
          if(next == maxIndex) {
            return new String(retVal);
          }
          // ch is a running total, so each character depends on every earlier step; the cast to
          // char keeps only the low 16 bits of that total.
          ch += array[++idx] - 693;
          i = next;
        }
      }
    
    /**
     * AlgorithmID 객체의 사본을 반환한다.
     * 
     * @return 반환된 AlgorithmID 객체의 사본.
     */
    public Object clone() {
    	// A shallow copy: the clone shares the same ObjectID and parameter objects with the
    	// original instead of copying them.
    	AlgorithmID cloned = new AlgorithmID();

    	cloned.parameter = parameter;
    	cloned.algorithm = algorithm;

    	return cloned;
    }

    /**
     * 알고리즘 식별자를 주어진 {@link ASN1} 객체로 부터 읽어들인다.
     * 
     * @param asn
     *            알고리즘 식별자의 구조를 나타내는 {@link ASN1} 객체.
     * @exception ASN1Exception
     *                알고리즘 식별자의 형식이 일치하지 않는 경우.
     */
    public void decode(ASN1 asn) throws ASN1Exception {
	try {
	    // Component 0 must be an ObjectID; a failed cast lands in the catch below.
	    algorithm = (ObjectID) asn.getComponentAt(0);
	    // If this lookup throws, algorithm has already been replaced by the new value, so the
	    // object is left half updated when the exception propagates.
	    parameter = asn.getComponentAt(1);
	} catch (Exception e) {
	    // Every exception from either lookup or the cast, not only ASN1Exception, is reported as
	    // one ASN1Exception whose message is 27 characters long.
	    throw new ASN1Exception(decodeString(25, 3, 116));
	}
    }

    /**
     * 객체가 주어진 객체와 같은 것인지 검증한다.
     * 
     * @param obj
     *            검증할 대상 객체.
     * @return obj의 값이 null이거나 AlgorithmID 객체가 아니면 false, 아니면 원본 AlgorithmID 객체가
     *         포함하고 있는 OID와 obj가 포함하고 있는 OID가 같으면 true, 다르면 false.
     */
    public boolean equals(Object obj) {
		    	// The instanceof test also returns false for null, before any field is read.
		    	if (!(obj instanceof AlgorithmID)) {
		    	    return false;
		    	}
		
		    	// Only the algorithm identifiers are compared, so two instances with different
		    	// parameters are still equal.
		    	return algorithm.equals(((AlgorithmID) obj).algorithm);
		        }

    /**
     * 객체의 해시 코드를 반환한다. equals와 같이 OID만을 사용한다.
     * 
     * @return OID의 해시 코드.
     */
    public int hashCode() {
	// Built from the same field equals uses, so equal objects hash alike; a null algorithm hashes
	// to 0.
	return (algorithm == null) ? 0 : algorithm.hashCode();
    }
    
    /**
     * AlgorithmID 객체가 포함하고 있는 알고리즘의 ID를 반환한다.
     * 
     * @return 알고리즘의 ID.
     */
    public ObjectID getAlgorithm () {
	return algorithm;
    }
    
    /**
     * AlgorithmID 객체에 설정된 알고리즘을 사용할 구현 객체의 이름을 반환한다.
     * 
     * @return 알고리즘을 사용할 구현 객체의 이름.
     * @exception CryptoException
     *                알고리즘 식별자에 해당하는 구현 객체의 이름이 등록되어 있지 않은 경우.
     * @see AlgorithmID#AlgorithmID
     */
    public String getImplementationName() throws CryptoException {
	// The lookup goes through ObjectID's equals and hashCode, so any instance with a matching OID
	// finds a name registered by a static instance, whether or not it was built by the
	// three-string constructor.
	String rc = (String) implementationNames.get(algorithm);

	if (rc == null) {
	    // The exception message is the algorithm name followed by a 15 character text produced by
	    // decodeString.
	    throw new CryptoException(getName() + decodeString(-14516, 15, 102));
	}

	return rc;
    }

    /**
     * AlgorithmID 객체가 포함하고 있는 알고리즘의 이름을 반환한다.
     * 
     * @return 알고리즘의 이름.
     */
    public String getName() {
	return algorithm.getName();
    }

    /**
     * AlgorithmID 객체가 포함하고 있는 알고리즘의 OID를 좀 더 읽기 쉬운 형태로 반환한다.
     * 
     * @return 알고리즘의 OID
     */
    public String getOID() {
	return algorithm.getID();
    }

    /**
     * AlgorithmID 객체가 포함하고 있는 알고리즘의 매개변수를 반환한다.
     * 
     * @return 알고리즘의 매개변수
     */
    public ASN1 getParameter() {
	return parameter;
    }

    /**
     * AlgorithmID 객체가 포함하고 있는 알고리즘의 매개변수를 설정한다.
     * 
     * @param param
     *            알고리즘의 매개변수.
     */
    public void setParameter(ASN1 param) {
	parameter = param;
    }
    
    /**
     * 현재의 AlgorithmID 객체를 {@link ASN1} 구조로 변환한다.
     * 
     * @return AlgorithmID 객체를 포함하고 있는 {@link ASN1} 객체.
     */
    public ASN1 toASN1() {
	    	// Produces the two-element SEQUENCE from the class description: the OID first, then
	    	// the parameter.
	    	SEQUENCE rc = new SEQUENCE();
	
	    	rc.addComponent(algorithm);
	    	// A missing parameter is encoded as an ASN.1 NULL, and the NULL is kept in the field,
	    	// so getParameter returns it, not null, after this call.
	    	if (parameter == null) {
	    	    parameter = new NULL();
	    	}
	    	rc.addComponent(parameter);
	
	    	return rc;
	        }

    /**
     * AlgorithmID 객체를 나타내는 문자열을 반환한다.
     * 
     * @return AlgorithmID 객체를 나타내는 문자열.
     */
    public String toString() {
        StringBuffer rc = new StringBuffer();

        rc.append(algorithm.getName());
        if ((parameter != null) && (!parameter.instanceOf(ASN1Type.Null))) {
            // The appended text has 30 - 21 = 9 characters; with p = -1 its steps come from table
            // indices 4 through 11. It is added only for a parameter that is present and not an
            // ASN.1 NULL, so an instance that went through toASN1 without a parameter prints just
            // its name.
            rc.append(decodeString(0, 21, -1));
        }

        return rc.toString();
    }
}
