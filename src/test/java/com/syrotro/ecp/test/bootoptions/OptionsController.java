package com.syrotro.ecp.test.bootoptions;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/** Test-only: receives an upload and answers with its name and size. */
@RestController
public class OptionsController {

	@PostMapping("/test/bootoptions/upload")
	public String upload(@RequestParam("file") MultipartFile file) {
		return file.getOriginalFilename() + ":" + file.getSize();
	}
}
